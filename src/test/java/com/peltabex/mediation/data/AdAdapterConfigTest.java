/*
 * Checks how AdAdapterConfig.createFromValues turns a server value map and an optional network
 * parameter map into a config. It covers short server keys mapped to fields, parsed version lists,
 * defaults for missing or unparsable values, and the extra entries added to the network
 * parameters. It also checks that the base URL takes part in equality.
 */
package com.peltabex.mediation.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class AdAdapterConfigTest {
    /**
     * Takes alternating keys and values. An odd count would fail on the last key with an index out
     * of bounds.
     */
    private static HashMap<String, String> values(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void createFromValuesMapsServerKeysAndBuildsNetworkParams() {
        // Short keys map to fields: cb_ms to closeButtonDelay, min_ver to minimumAdapterVersion,
        // and abl, a comma-separated list, to blacklistedAdapterVersions.
        AdAdapterConfig config = AdAdapterConfig.createFromValues(
                values("id", "7", "class", "AppLovinAdAdapter", "enabled", "true", "video", "1", "rewarded", "true",
                        "cb_ms", "3000", "min_ver", "1.2", "abl", "1.0,1.1.5"),
                values("sdk_key", "abc", "timeout", "99"));

        assertEquals(7, config.getId());
        assertEquals("AppLovinAdAdapter", config.className);
        assertTrue(config.isEnabled && config.isVideo && config.isRewarded);
        assertEquals(3000, config.closeButtonDelay);
        assertEquals(new APIVersion("1.2"), config.minimumAdapterVersion);
        assertEquals(Arrays.asList(new APIVersion("1.0"), new APIVersion("1.1.5")), config.blacklistedAdapterVersions);
        // No init_delay was given, so the default is -1.
        assertEquals(-1, config.initDelay);

        HashMap<String, String> params = config.getNetworkParams();
        assertEquals("abc", params.get("sdk_key"));
        // The network parameters include fuse_sdk_version, which was not in the input. The given
        // timeout of 99 comes out as "0", and isRewarded and closeButtonDelay are copied from the
        // config as strings.
        assertEquals("2.11.2", params.get("fuse_sdk_version"));
        assertEquals("0", params.get("timeout"));
        assertEquals("true", params.get("isRewarded"));
        assertEquals("3000", params.get("closeButtonDelay"));
    }

    @Test
    public void missingAndBadValuesGiveDefaults() {
        // "x7" gives id 0 and "soon" gives delay 0. "1.a" gives no minimum version, and "2.0,bad"
        // keeps only 2.0. The missing class and enabled keys give null and false, and a null
        // network map is accepted.
        AdAdapterConfig config = AdAdapterConfig.createFromValues(
                values("id", "x7", "cb_ms", "soon", "init_delay", "5", "min_ver", "1.a", "abl", "2.0,bad"), null);

        assertEquals(0, config.getId());
        assertNull(config.className);
        assertFalse(config.isEnabled);
        assertEquals(0, config.closeButtonDelay);
        assertEquals(5, config.initDelay);
        assertNull(config.minimumAdapterVersion);
        assertEquals(Arrays.asList(new APIVersion("2.0")), config.blacklistedAdapterVersions);
        assertTrue(config.blacklistedProviderVersions.isEmpty());
        assertTrue(config.providerIds.isEmpty());
    }

    @Test
    public void configsThatDifferOnlyInBaseUrlAreNotEqual() {
        AdAdapterConfig first = AdAdapterConfig.createFromValues(values("id", "7", "baseurl", "http://127.0.0.1/a"), null);
        AdAdapterConfig second = AdAdapterConfig.createFromValues(values("id", "7", "baseurl", "http://127.0.0.1/b"), null);
        // Two configs that match in id but differ in baseurl are not equal, while the same values
        // give an equal config.
        assertFalse(first.equals(second));
        assertEquals(first, AdAdapterConfig.createFromValues(values("id", "7", "baseurl", "http://127.0.0.1/a"), null));
    }
}
