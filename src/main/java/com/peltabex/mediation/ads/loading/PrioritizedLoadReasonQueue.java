package com.peltabex.mediation.ads.loading;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.AdZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * One list per LoadReason. A zone sits in at most one list, the one for the highest-priority
 * reason it was added with. Lists are scanned from most to least important.
 */
public class PrioritizedLoadReasonQueue {
    @NonNull
    private final HashMap<LoadReason, ArrayList<AdZone>> mQueues = new HashMap<>(LoadReason.values().length);
    private final LoadReason[] prioritySortedReasons = LoadReason.values().clone(); // members should be in proper priority order, most to least important

    public PrioritizedLoadReasonQueue() {
        // Sorts by descending priority. Arrays.sort on objects is stable, so reasons with equal
        // priority keep their declaration order.
        Arrays.sort(prioritySortedReasons, new LoadReasonComparator());

        for (LoadReason c : LoadReason.values()) {
            mQueues.put(c, new ArrayList<AdZone>());
        }
    }

    /**
     * Add the adZone to the specified queue unless a higher priority queue already holds it,
     * and remove the zone from all lower priority queues.
     *
     * @param adZone zone to queue
     * @param reason the queue to place it in
     */
    public void add(@NonNull AdZone adZone, @NonNull LoadReason reason) {
        // Queues are walked from highest to lowest priority. Once any queue holds the zone, every
        // lower queue drops it.
        boolean zoneClaimed = false; // once set, the zone is removed from the remaining queues

        for (LoadReason c : this.prioritySortedReasons) {
            final ArrayList<AdZone> queueToUse = this.mQueues.get(c);
            if (!zoneClaimed) {
                if (c == reason) {
                    // remove if present first to deal with requests from same reason. latest request should win
                    queueToUse.remove(adZone);
                    // pop takes index 0, so within one reason the most recent request is served
                    // first.
                    queueToUse.add(0, adZone); //insert at top
                }

                // A higher queue that already holds the zone sets the flag before `reason` is
                // reached. The new request then only strips lower copies and is not queued itself.
                if (queueToUse.contains(adZone)) {
                    zoneClaimed = true;
                }
            } else {
                queueToUse.remove(adZone);
            }
        }
    }

    /**
     * @return {@link com.peltabex.mediation.ads.loading.PrioritizedLoadReasonQueue.QueuedZone} which holds both the zone as well as the load reason for it.
     */
    @Nullable
    public QueuedZone pop() {
        // Returns the head of the highest-priority non-empty queue. Returns null only when every
        // queue is empty.
        for (LoadReason lc : prioritySortedReasons) {
            ArrayList<AdZone> adZonesToLoad = mQueues.get(lc);
            if (!adZonesToLoad.isEmpty()) {
                AdZone zone = adZonesToLoad.remove(0);
                return new QueuedZone(zone, lc);
            }
        }
        return null;
    }

    /**
     * Compares the LoadReason objects by their priority.
     * Basically, if comparing LoadReason objects, the one with the higher priority
     * will sort towards index 0 in a list.
     */
    public static class LoadReasonComparator implements Comparator<LoadReason> {

        @Override
        public int compare(LoadReason lhs, LoadReason rhs) {
            // Descending order: with lhs priority 3 and rhs 1 this gives 1 - 3 = -2, so priority 3
            // sorts first.
            return rhs.getPriority() - lhs.getPriority();
        }
    }

    /**
     * Tuple container of zone and load reason
     */
    public static class QueuedZone {
        public final AdZone adZone;
        public final LoadReason loadReason;

        public QueuedZone(AdZone adZone, LoadReason loadReason) {
            this.adZone = adZone;
            this.loadReason = loadReason;
        }
    }
}
