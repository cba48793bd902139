package com.peltabex.mediation.analytics;

/**
 * What the user chose about their data. While the user has opted out, opt-outable actions are not
 * sent.
 */
public class UserInfoManager {
    private boolean mOptOut;

    public boolean getOptOut() {
        return mOptOut;
    }

    public void setOptOut(boolean optOut) {
        mOptOut = optOut;
    }
}
