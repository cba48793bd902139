package com.peltabex.mediation.login;

/**
 * The kind of account a user logged in with, identified by its server value.
 */
public class AccountType {
    private final int mValue;

    public AccountType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
