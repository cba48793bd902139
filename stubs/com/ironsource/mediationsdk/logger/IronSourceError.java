/* Plain stand-in for the IronSource ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.ironsource.mediationsdk.logger;

/** Why a load or a show failed: a numeric code and a text. */
public class IronSourceError {

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
