/*
 * Runs VastCacheManager against a local HttpServer that records each requested path and returns a
 * fixed body for it. Both listeners flatten their callbacks into strings in statuses and events,
 * so a test can assert both the order and the content of what happened. Each test builds a new
 * singleton through createInstance, after resetInstance clears the static field, and tearDown
 * clears it again. Most tests drive work synchronously through cache, which calls process. A few
 * tests call initialize or loadOnDemand and then poll with waitFor. The last two tests use
 * CacheManager directly to check manifest reload and the download time limit.
 */
package com.peltabex.mediation.caching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.peltabex.mediation.ads.AdAdapterIdentifier;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VastCacheManagerTest {
    /**
     * The bodies differ in size, 1000 and 1500 bytes, so size limits and disk-pressure sums can be
     * set between them. They are filled with 'a' and 'b' in setUp so file contents can be compared
     * byte for byte.
     */
    private static final byte[] A = new byte[1000];
    private static final byte[] B = new byte[1500];

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private File dir;
    private VastCacheManager manager;
    /**
     * Volatile because the supplier given to createInstance reads this flag, possibly on another
     * thread. Setting it to false makes the manager see a cellular connection.
     */
    private volatile boolean wifi = true;
    /**
     * Synchronized lists because the server's handler thread and the manager's callbacks add to
     * them while the test thread reads them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    // "provider:code:caching type" of each status update
    private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds entries such as "loaded 1", "expired 1", "unavailable 1" and "deleted serve1-10 TTL",
     * in the order the callbacks arrive.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Three of the callbacks record something. Discarded content is ignored, so no test asserts on
     * it.
     */
    private final VastCacheManager.Listener listener = new VastCacheManager.Listener() {
        @Override
        public void onStatusUpdate(int providerId, Long downloadTimestamp, long downloadDuration, float downloadedSize,
                                   int errorCode, int requestStatusCode, String host, String path, Integer campaignId,
                                   String serveId, CachingType cachingType, String precacheListAsString) {
            statuses.add(providerId + ":" + errorCode + ":" + cachingType);
        }

        @Override
        public void onVastContentDiscarded(int providerId, String serveId, Integer campaignId, int[] targetedZones) {
        }

        @Override
        public void onVastContentExpired(int providerId, String serveId, Integer campaignId, long expiryTime, Integer ttl) {
            events.add("expired " + providerId);
        }

        @Override
        public void onVastFileDeleted(String serveId, long fileSize, DeleteReason reason) {
            events.add("deleted " + serveId + " " + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        Arrays.fill(A, (byte) 'a');
        Arrays.fill(B, (byte) 'b');
        // Port 0 lets the system pick a free port. ad() reads the real port back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Every path except /a.mp4 gets B, so /c.mp4 is also served as 1500 bytes.
            byte[] body = path.equals("/a.mp4") ? A : B;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        resetInstance();
        // The cache directory sits under the rule's temporary folder, which is removed after each
        // test.
        dir = new File(tmp.getRoot(), "cache");
        manager = VastCacheManager.createInstance(dir, () -> wifi, listener);
        manager.addAvailabilityListener(new VastCacheManager.AvailabilityListener() {
            @Override
            public void onVastContentNoLongerAvailable(CacheableVastObject vastObject) {
                events.add("unavailable " + vastObject.providerId);
            }

            @Override
            public void onVastVideoLoaded(int providerId) {
                events.add("loaded " + providerId);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        synchronized (manager) { // lets a running pass finish first
            manager.processingDelayTimer.cancel();
        }
        server.stop(0);
        resetInstance();
    }

    private static void resetInstance() throws Exception {
        Field field = VastCacheManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Builds an ad whose URL points at the local server and whose declared size matches the body
     * served for that path. The serve id is "serve" + provider + "-" + zone, so ad(1, 10,
     * "/a.mp4", null) gets size 1000 and serve id "serve1-10".
     */
    private CacheableVastObject ad(int provider, int zone, String path, Integer ttl) throws IOException {
        return new CacheableVastObject(provider, new int[]{zone}, new URL("http://127.0.0.1:"
                + server.getAddress().getPort() + path), path.equals("/a.mp4") ? A.length : B.length,
                "serve" + provider + "-" + zone, 7, ttl, 200);
    }

    /**
     * Hands the ads over as new and runs one processing pass with them first in the priority list.
     */
    private void cache(CacheableVastObject... ads) {
        // Each ad's first targeted zone is used, so the priority list follows the order the ads
        // were passed in.
        AdAdapterIdentifier[] list = new AdAdapterIdentifier[ads.length];
        for (int i = 0; i < ads.length; i++) {
            list[i] = new AdAdapterIdentifier(ads[i].providerId, ads[i].targetedZones[0]);
            manager.onNewAdReceived(ads[i]);
        }
        manager.setPriorityList(list);
        // The tests assert right after cache returns, which means this pass has finished its
        // downloads and status reports by then.
        manager.process(3);
    }

    /**
     * Polls every 50 ms for at most 200 rounds, about ten seconds. On timeout it returns quietly
     * and leaves the failure to the assertions that follow.
     */
    private static void waitFor(List<String> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Returns null when the manager has no local URI for the object, which the tests use to check
     * that nothing is cached.
     */
    private File fileOf(CacheableVastObject vastObject) {
        Uri uri = manager.getLocalUri(vastObject);
        return uri == null ? null : new File(uri.getPath());
    }

    @Test
    public void downloadsNewAdsInPriorityOrder() throws Exception {
        // After initialize, new ads are processed without an explicit process call, so the test
        // waits for two status updates. It then runs the tasks queued on the main looper before
        // checking the loaded events.
        manager.initialize();
        manager.setPriorityList(new AdAdapterIdentifier[]{new AdAdapterIdentifier(2, 20), new AdAdapterIdentifier(1, 10)});
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        CacheableVastObject b = ad(2, 20, "/b.mp4", null);
        manager.onNewAdReceived(a);
        manager.onNewAdReceived(b);
        waitFor(statuses, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // b is requested before a because its identifier comes first in the priority list, even
        // though a was received first.
        assertEquals(Arrays.asList("/b.mp4", "/a.mp4"), requests);
        assertEquals(Arrays.asList("2:0:PRE_CACHING", "1:0:PRE_CACHING"), statuses);
        assertEquals(Arrays.asList("loaded 2", "loaded 1"), events);
        assertEquals(dir, fileOf(a).getParentFile());
        assertArrayEquals(A, Files.readAllBytes(fileOf(a).toPath()));
        assertArrayEquals(B, Files.readAllBytes(fileOf(b).toPath()));
        assertSame(a, manager.getStoredAd(1, 10));
    }

    /**
     * With wifi off, the priority order is c, a, b. Three runs at the cell quota fetch only
     * /c.mp4, because the cached c still counts against that quota each time. One run at the wifi
     * quota then fetches a and b in priority order.
     */
    @Test
    public void cachedAdKeepsUsingUpCellQuotaAcrossRuns() throws Exception {
        wifi = false;
        VastCacheConfig config = new VastCacheConfig();
        manager.setVastCacheConfig(config);
        manager.setPriorityList(new AdAdapterIdentifier[]{new AdAdapterIdentifier(3, 30),
                new AdAdapterIdentifier(1, 10), new AdAdapterIdentifier(2, 20)});
        manager.onNewAdReceived(ad(1, 10, "/a.mp4", null));
        manager.onNewAdReceived(ad(2, 20, "/b.mp4", null));
        manager.onNewAdReceived(ad(3, 30, "/c.mp4", null));
        for (int run = 0; run < 3; run++) {
            manager.process(config.numCacheOnCell);
        }
        assertEquals(Collections.singletonList("/c.mp4"), requests);
        manager.process(config.numCacheOnWifi);
        assertEquals(Arrays.asList("/c.mp4", "/a.mp4", "/b.mp4"), requests);
    }

    @Test
    public void zeroCellQuotaCachesNothing() throws Exception {
        VastCacheConfig config = new VastCacheConfig();
        config.numCacheOnCell = 0;
        manager.setVastCacheConfig(config);
        manager.setPriorityList(new AdAdapterIdentifier[]{new AdAdapterIdentifier(1, 10)});
        manager.onNewAdReceived(ad(1, 10, "/a.mp4", null));
        manager.process(config.numCacheOnCell);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void diskPressureCountsEachFileOnce() throws Exception {
        VastCacheConfig config = new VastCacheConfig();
        // The cache limit equals a's 1000 bytes, so a fits exactly and leaves no room for b.
        config.cacheSizeBytes = A.length;
        manager.setVastCacheConfig(config);
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        cache(a);
        // Deleting a frees 1000 bytes, short of the 1500 that b needs
        cache(ad(2, 20, "/b.mp4", null));
        // b is refused with code 1002 and a's file is kept rather than removed.
        assertEquals(Arrays.asList("1:0:PRE_CACHING", "2:1002:PRE_CACHING"), statuses);
        assertNotNull(fileOf(a));
    }

    @Test
    public void diskPressureKeepsProtectedOnDemandFile() throws Exception {
        VastCacheConfig config = new VastCacheConfig();
        // The limit of 2499 is one byte short of holding both files. The 60 s protection keeps the
        // just-loaded on-demand file from being removed to make room.
        config.cacheSizeBytes = A.length + B.length - 1;
        config.assetProtectionTimeMS = 60000;
        manager.setVastCacheConfig(config);
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        manager.loadOnDemand(a);
        waitFor(statuses, 1);
        cache(ad(2, 20, "/b.mp4", null));
        assertEquals(Arrays.asList("1:0:ON_DEMAND", "2:1002:PRE_CACHING"), statuses);
        assertNotNull(fileOf(a));
    }

    @Test
    public void refusesFileOverProviderSizeLimit() throws Exception {
        // Both limits are 999, one byte under a's 1000. The ad is refused with code 400 before any
        // request is made, and nothing is left processing for that provider and zone.
        manager.setProviderMaxFileSizes(1, 999L, 999L);
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        cache(a);
        assertEquals(Collections.singletonList("1:400:NO_CACHING"), statuses);
        assertTrue(requests.isEmpty());
        assertNull(manager.getProcessingAd(1, 10));
    }

    @Test
    public void refusesThirdOnDemandLoadPastLimitOfTwo() throws Exception {
        VastCacheConfig config = new VastCacheConfig();
        // Three loads go to three different zones, and the third call returns false and reports
        // code 1003 immediately. The first two finish in the background in either order, so the
        // statuses are compared as a set. The sleep lets any extra status arrive so the size check
        // can catch it.
        config.maxOnDemandLoadsPerZone = 2;
        manager.setVastCacheConfig(config);
        assertTrue(manager.loadOnDemand(ad(1, 10, "/a.mp4", null)));
        assertTrue(manager.loadOnDemand(ad(2, 20, "/b.mp4", null)));
        assertFalse(manager.loadOnDemand(ad(3, 30, "/a.mp4", null)));
        assertTrue(statuses.contains("3:1003:NO_CACHING"));
        waitFor(statuses, 3);
        Thread.sleep(100);
        assertEquals(new HashSet<>(Arrays.asList("3:1003:NO_CACHING", "1:0:ON_DEMAND", "2:0:ON_DEMAND")),
                new HashSet<>(statuses));
        assertEquals(3, statuses.size());
    }

    /**
     * The second object points at the same URL in another zone. It reuses the cached file: no
     * second request is made, code 1001 is reported as NO_CACHING, and the object counts as loaded
     * and is stored under its own zone.
     */
    @Test
    public void reusesCachedFileForSecondObject() throws Exception {
        cache(ad(1, 10, "/a.mp4", null));
        CacheableVastObject second = ad(1, 11, "/a.mp4", null);
        manager.onNewAdReceived(second);
        assertEquals(Arrays.asList("1:0:PRE_CACHING", "1:1001:NO_CACHING"), statuses);
        assertTrue(second.isLoaded());
        assertSame(second, manager.getStoredAd(1, 11));
        assertEquals(1, requests.size());
    }

    @Test
    public void pastTtlExpiresAdOnceAndCleanupDeletesFile() throws Exception {
        VastCacheConfig config = new VastCacheConfig();
        // A ttl of 0 in both the config and the ad, plus short sleeps, puts the ad past its ttl.
        // The later process pass and cleanup together report it unavailable twice but expired and
        // deleted only once each. The file is captured before deletion because getLocalUri stops
        // returning it after that.
        config.ttl = 0;
        manager.setVastCacheConfig(config);
        CacheableVastObject a = ad(1, 10, "/a.mp4", 0);
        Thread.sleep(5);
        cache(a);
        File file = fileOf(a);
        manager.process(3);
        Thread.sleep(5);
        manager.cleanup();

        assertEquals(Arrays.asList("unavailable 1", "expired 1", "deleted serve1-10 TTL", "unavailable 1"), events);
        assertFalse(file.exists());
        assertNull(manager.getStoredAd(1, 10));
    }

    @Test
    public void playbackErrorDeletesFile() throws Exception {
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        cache(a);
        File file = fileOf(a);
        // The playback error code 405 is reported as the second status, after the caching one. The
        // file is then deleted with reason FAILURE.
        manager.onVastPlaybackError(a, 405);
        assertEquals("1:405:NO_CACHING", statuses.get(1));
        assertFalse(file.exists());
        assertEquals(Arrays.asList("deleted serve1-10 FAILURE", "unavailable 1"), events);
    }

    @Test
    public void diskPressureDeletesConsumedFileFirst() throws Exception {
        VastCacheConfig config = new VastCacheConfig();
        // Both files fill the 2500-byte limit, which is above the 0.5 threshold. Cleanup deletes b
        // first because it was displayed and closed, even though a sits earlier in the priority
        // list.
        config.cacheSizeBytes = A.length + B.length;
        config.highDiskPressureThreshold = 0.5f;
        manager.setVastCacheConfig(config);
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        CacheableVastObject b = ad(2, 20, "/b.mp4", null);
        cache(a, b);
        File fileB = fileOf(b);
        manager.onAdDisplayed(b);
        manager.onAdClosed(b);
        manager.cleanup();
        assertFalse(fileB.exists());
        assertNotNull(fileOf(a));
        assertEquals(Arrays.asList("deleted serve2-20 Disk_Pressure", "unavailable 2"), events);
    }

    @Test
    public void displayedAdBlocksProcessingUntilClosed() throws Exception {
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        cache(a);
        // While a is displayed, a processing pass for b downloads nothing. The pass after a closes
        // does download it.
        manager.onAdDisplayed(a);
        CacheableVastObject b = ad(2, 20, "/b.mp4", null);
        cache(b);
        assertNull(fileOf(b));
        manager.onAdClosed(a);
        manager.process(3);
        assertNotNull(fileOf(b));
    }

    @Test
    public void manifestKeepsFilesAcrossRestartAndDropsStrays() throws Exception {
        CacheableVastObject a = ad(1, 10, "/a.mp4", null);
        cache(a);
        manager.onAdDisplayed(a);
        File stray = new File(dir, "stray.part");
        assertTrue(stray.createNewFile());

        // The new manager gets a new CacheManifest object, so a's Consumed state has to be read
        // back from the directory at startup. The stray file, which the cache has no record of, is
        // deleted.
        CacheManager restarted = new CacheManager(dir, new CacheManifest(), new CacheManager.TimeProvider(),
                10000, listener);
        restarted.startup();
        assertEquals(CacheManager.FileState.Consumed, restarted.getFileState(a.filename, a.fileSize));
        assertFalse(stray.exists());
    }

    @Test
    public void saveFileOverTimeLimitLeavesNothing() throws Exception {
        CacheManager cacheManager = new CacheManager(dir, new CacheManifest(), new CacheManager.TimeProvider(),
                10000, listener);
        // Each read sleeps 30 ms and returns at most 100 bytes, so A's 1000 bytes take ten reads,
        // about 300 ms. That is well past the 50 passed as the limit.
        InputStream slow = new ByteArrayInputStream(A) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.read(b, off, Math.min(len, 100));
            }
        };
        try {
            cacheManager.saveFile("f", 1000, A.length, "s", true, 50, slow, null);
            throw new AssertionError("time limit not applied");
        } catch (IOException expected) {
            // The download ran past its limit
        }
        // After the failure the file is not cached and the directory is empty, so no partial file
        // is left behind.
        assertEquals(CacheManager.FileState.NotCached, cacheManager.getFileState("f", A.length));
        assertEquals(0, dir.list().length);
    }
}
