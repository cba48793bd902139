package com.peltabex.mediation.data;

/**
 * A purchase sent to the server for verification.
 */
public class VerifiedPurchase {
    /**
     * The server's answer to a purchase verification. The reply parsers that fill it are not part
     * of this library, so it carries no content of its own here.
     */
    public static class VerificationResponse {
    }
}
