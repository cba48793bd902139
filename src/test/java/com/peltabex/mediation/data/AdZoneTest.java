/*
 * Checks that AdZone.createFromValues parses the id, name, comma-separated waterfall, frequency
 * and enabled flag. It also checks that AdZone.map keys zones by their lower-cased name, so a
 * later zone with the same name replaces an earlier one.
 */
package com.peltabex.mediation.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class AdZoneTest {
    /**
     * Frequency is always "2" here, and only the other four values vary.
     */
    private static AdZone zone(String id, String name, String waterfall, String enabled) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("w", waterfall);
        map.put("freq", "2");
        map.put("enabled", enabled);
        return AdZone.createFromValues(map);
    }

    @Test
    public void createFromValuesReadsZoneAndMapKeysByLowerCasedName() {
        // Spaces in "3, 1,2" are tolerated, and the name is stored lower-cased.
        AdZone zone = zone("4", "MainMenu", "3, 1,2", "true");

        assertEquals(4, zone.id);
        assertEquals("mainmenu", zone.name);
        assertArrayEquals(new int[]{3, 1, 2}, zone.waterfall.adapterConfigIds);
        assertEquals(2, zone.frequency);
        assertTrue(zone.getEnabled());

        AdZone later = zone("5", "MAINMENU", "", "false");
        assertFalse(later.getEnabled());
        assertEquals(0, later.waterfall.adapterConfigIds.length);
        // "MAINMENU" and "MainMenu" both become "mainmenu", so the map keeps one entry, the later
        // zone.
        HashMap<String, AdZone> map = AdZone.map(new AdZone[]{zone, later});
        assertEquals(1, map.size());
        assertSame(later, map.get("mainmenu"));
    }

    @Test
    public void badWaterfallIdGivesEmptyWaterfall() {
        // A single bad id empties the whole waterfall rather than being skipped.
        assertEquals(0, zone("4", "a", "1,x", "true").waterfall.adapterConfigIds.length);
    }
}
