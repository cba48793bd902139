/*
 * Pins the pop order of PrioritizedLoadReasonQueue: by load reason first, then newest first within
 * a reason. A zone queued under several reasons is held once, under its highest reason.
 */
package com.peltabex.mediation.ads.loading;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.peltabex.mediation.data.AdZone;

import org.junit.Test;

public class PrioritizedLoadReasonQueueTest {
    /**
     * Three distinct zones, compared by identity with assertSame.
     */
    private final AdZone a = new AdZone(1, "a", new int[]{1}, 1, true);
    private final AdZone b = new AdZone(2, "b", new int[]{1}, 1, true);
    private final AdZone c = new AdZone(3, "c", new int[]{1}, 1, true);

    private static void assertPop(PrioritizedLoadReasonQueue queue, AdZone zone, LoadReason reason) {
        PrioritizedLoadReasonQueue.QueuedZone queued = queue.pop();
        assertSame(zone, queued.adZone);
        assertSame(reason, queued.loadReason);
    }

    @Test
    public void popsHigherPriorityFirstAndNewestFirstWithinReason() {
        PrioritizedLoadReasonQueue queue = new PrioritizedLoadReasonQueue();
        queue.add(a, LoadReason.START);
        queue.add(b, LoadReason.START);
        queue.add(c, LoadReason.ON_DEMAND);

        // ON_DEMAND beats START even though it was added last. Within START, b was added after a
        // and comes out first.
        assertPop(queue, c, LoadReason.ON_DEMAND);
        assertPop(queue, b, LoadReason.START);
        assertPop(queue, a, LoadReason.START);
        assertNull(queue.pop());
    }

    @Test
    public void zoneStaysOnlyInItsHighestReason() {
        PrioritizedLoadReasonQueue queue = new PrioritizedLoadReasonQueue();
        queue.add(a, LoadReason.START);
        queue.add(a, LoadReason.AD_CLOSE);
        queue.add(a, LoadReason.START);

        // AD_CLOSE outranks START. The later START add neither requeues a nor lowers its reason,
        // so a pops once.
        assertPop(queue, a, LoadReason.AD_CLOSE);
        assertNull(queue.pop());
    }
}
