/*
 * Checks that ResponseParser turns the shared sample response from APIBaseTest into adapter
 * parameters. One parameter set should come out, with its id, zone ids and its value, beacon and
 * endcard maps filled in. The parser should also log how many ad elements it could not parse.
 */
package com.peltabex.mediation.api.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltabex.mediation.api.APIBaseTest;
import com.peltabex.mediation.data.AdAdapterParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void adsBecomeParametersAndABadAdIsSkippedAndCounted() throws Exception {
        // The sample text is encoded as UTF-8 bytes because parse takes bytes rather than a
        // string.
        AdAdapterParameters[] params = new ResponseParser()
                .parse(APIBaseTest.XML.getBytes(StandardCharsets.UTF_8)).adAdapterParameters;

        assertEquals(1, params.length);
        assertEquals(7, params[0].id);
        assertArrayEquals(new int[]{1, 2}, params[0].zoneIds);
        assertEquals("s1", params[0].values.get("serve_id"));
        assertEquals("http://b/i", params[0].beacons.get("impression"));
        assertEquals("<b>hi</b>", params[0].endcard.get("script"));
        // ShadowLog holds what was logged during the test, and the message must match exactly: the
        // count 1 followed directly by "<ad> elements".
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Failed to parse 1<ad> elements")));
    }
}
