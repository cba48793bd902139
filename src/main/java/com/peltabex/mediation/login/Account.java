/*
 * Holds one account's ids, alias, type and error code as a mutable value object whose equality and
 * hash cover all five fields. The alias starts empty and is set afterwards through setAlias.
 */
package com.peltabex.mediation.login;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseError;

public class Account {
    @NonNull
    public String accountId;
    @NonNull
    public String alias;
    @NonNull
    public String fuseId;
    @NonNull
    public AccountType accountType;
    @NonNull
    public FuseError errorCode;

    public Account(@NonNull String accountId, @NonNull String fuseId, @NonNull AccountType accountType, @NonNull FuseError errorCode) {
        this.accountId = accountId;
        this.fuseId = fuseId;
        this.accountType = accountType;
        this.errorCode = errorCode;
        // Starting alias as an empty string rather than null lets equals, hashCode and toString
        // use it before setAlias is called.
        this.alias = "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        Account account = (Account) obj;

        if (!accountId.equals(account.accountId)) return false;

        if (!alias.equals(account.alias)) return false;

        if (!fuseId.equals(account.fuseId)) return false;

        // Types are compared by their numeric value, so two distinct AccountType objects with the
        // same value count as equal.
        if (accountType.value() != account.accountType.value()) return false;

        // The error code is compared by reference, while hashCode uses its value field.
        if (errorCode != account.errorCode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = accountId.hashCode();
        result = 31 * result + alias.hashCode();
        result = 31 * result + fuseId.hashCode();
        result = 31 * result + accountType.value();
        result = 31 * result + errorCode.value;
        return result;
    }

    @Override
    public String toString() {
        return "Account{" +
                "accountId='" + accountId + '\'' +
                ", alias='" + alias + '\'' +
                ", fuseId='" + fuseId + '\'' +
                ", accountType=" + accountType.value() +
                ", errorCode=" + errorCode.value +
                '}';
    }

    /**
     * A new alias changes equals and hashCode, so set it before using the account as a hash key.
     */
    public void setAlias(@NonNull String alias) {
        this.alias = alias;
    }
}
