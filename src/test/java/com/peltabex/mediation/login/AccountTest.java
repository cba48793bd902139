/*
 * Checks Account's equals, hashCode and toString. Two accounts built from equal values, including
 * separate AccountType objects with the same value, are equal. Changing the alias, the type or the
 * error makes them unequal.
 */
package com.peltabex.mediation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.peltabex.mediation.FuseError;

import org.junit.Test;

public class AccountTest {
    @Test
    public void comparesTypesByValueAndErrorsByIdentity() {
        Account account = new Account("acc", "fuse", new AccountType(3), FuseError.NO_ERROR);
        Account same = new Account("acc", "fuse", new AccountType(3), FuseError.NO_ERROR);

        assertEquals(account, same);
        assertEquals(account.hashCode(), same.hashCode());
        // An alias that was never set shows as the empty string.
        assertEquals("Account{accountId='acc', alias='', fuseId='fuse', accountType=3, errorCode=0}", account.toString());

        same.setAlias("nick");
        assertNotEquals(account, same);
        assertNotEquals(account, new Account("acc", "fuse", new AccountType(4), FuseError.NO_ERROR));
        assertNotEquals(account, new Account("acc", "fuse", new AccountType(3), FuseError.BLOCKED));
    }
}
