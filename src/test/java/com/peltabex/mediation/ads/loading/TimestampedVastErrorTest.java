/*
 * Checks TimestampedVastError's equals, hashCode and toString on one value.
 */
package com.peltabex.mediation.ads.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TimestampedVastErrorTest {
    @Test
    public void comparesHashesAndPrintsAllFields() {
        TimestampedVastError error = new TimestampedVastError(2, 401, 4294967297L);

        assertEquals(error, new TimestampedVastError(2, 401, 4294967297L));
        // Expected hash: (62 + 401) * 31 = 14353.
        assertEquals(((31 * 2) + 401) * 31, error.hashCode());
        // Only the timestamp differs here, so equality covers it.
        assertNotEquals(error, new TimestampedVastError(2, 401, 1L));
        assertEquals("TimestampedVastError{adapterId=2, vastError=401, timestamp=4294967297}", error.toString());
    }
}
