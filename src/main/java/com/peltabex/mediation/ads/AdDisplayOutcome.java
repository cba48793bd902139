/*
 * Records what happened during one ad display as an ordered list of named events, each with a
 * time, an optional error and an optional context, along with the adapter, the offer and the start
 * timestamps. Query methods scan the list by event name. Occurrence lookups count only events with
 * the matching name, and the did* checks test whether names such as "ad_failed_to_display",
 * "preroll_rejected" and "reward_earned" are present or absent. Equality and hashing use only the
 * events, and two events count as equal on time and name alone, so outcomes that differ in
 * adapter, offer, error or context can compare equal.
 */
package com.peltabex.mediation.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.Offer;

import java.util.ArrayList;
import java.util.Collections;

public class AdDisplayOutcome {

    /**
     * Public and mutable; the list constructor keeps the caller's list itself, so later changes
     * the caller makes to it show up here.
     */
    @NonNull
    public final ArrayList<Event> events;
    @Nullable
    private final AdAdapter adAdapter;
    @Nullable
    private final Offer offer;
    private final long startTime, sessionStartTime;

    public static class Event {
        public final float time;
        @NonNull
        public final String event;

        @Nullable
        public final AdDisplayError error;

        @Nullable
        public final Integer context; // Integer because we want the comparison to null to work. Otherwise, null == 0

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("Event{");
            sb.append("time=").append(time);
            sb.append(", event='").append(event).append('\'');
            sb.append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Event event1 = (Event) o;

            // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f; error
            // and context are not compared.
            if (Float.compare(event1.time, time) != 0) return false;
            return event.equals(event1.event);

        }

        @Override
        public int hashCode() {
            // -0.0f != +0.0f is false, so both zeros hash to 0 even though equals tells them
            // apart, which is allowed because only equal objects must share a hash.
            int result = (time != +0.0f ? Float.floatToIntBits(time) : 0);
            result = 31 * result + event.hashCode();
            return result;
        }

        public Event(float time, @NonNull String event) {
            this(time, event, null, null);
        }

        public Event(float time, @NonNull String event, @Nullable AdDisplayError error) {
            this(time, event, error, null);
        }

        public Event(float time, @NonNull String event, @Nullable AdDisplayError error, @Nullable Integer context) {
            this.time = time;
            this.event = event;
            this.error = error;
            this.context = context;
        }
    }

    public AdDisplayOutcome(long startTime, long sessionStartTime, @NonNull Event... events) {
        this(startTime, sessionStartTime, null, null, events);
    }

    public AdDisplayOutcome(long startTime, long sessionStartTime, @Nullable Offer offer, @Nullable AdAdapter adAdapter, @NonNull
    Event... events) {
        this.events = new ArrayList<>();
        // The varargs array is copied into a new list, so changing the array afterwards does not
        // affect this outcome.
        Collections.addAll(this.events, events);
        this.adAdapter = adAdapter;
        this.offer = offer;
        this.startTime = startTime;
        this.sessionStartTime = sessionStartTime;
    }

    public AdDisplayOutcome(long startTime, long sessionStartTime, @Nullable Offer offer, @Nullable AdAdapter adAdapter, @NonNull ArrayList<Event> events) {
        this.adAdapter = adAdapter;
        this.events = events;
        this.offer = offer;
        this.startTime = startTime;
        this.sessionStartTime = sessionStartTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdDisplayOutcome that = (AdDisplayOutcome) o;

        return events.equals(that.events);

    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AdDisplayOutcome{");
        sb.append("events=[");
        // Only each event's time and name are printed, each with a tab before it and a comma and
        // newline after it.
        for (Event event : events) {
            sb.append("\t");
            sb.append(event.toString());
            sb.append(",\n");
        }
        sb.append("]}");

        return sb.toString();
    }

    @Nullable
    private Event findEvent(@NonNull String eventName) {
        return findEvent(eventName, 0);
    }

    @Nullable
    private Event findEvent(@NonNull String eventName, int relativeOccurrence) {
        int curOcc = 0;
        for (Event event : events) {
            if (event.event.equals(eventName)) {
                if (curOcc == relativeOccurrence) {
                    return event;
                }
                curOcc++;
            }
        }
        return null;
    }

    /**
     * Returns the elapsed time of the first occurrence of the passed in event.
     */
    @Nullable
    public Long getEventTimestamp(@NonNull String eventName) {
        return getEventTimestamp(eventName, 0);
    }

    /**
     * Returns the elapsed time of the nth occurrence of the passed in event.
     */
    @Nullable
    public Long getEventTimestamp(@NonNull String eventName, int relativeOccurrence) {
        Event event = findEvent(eventName, relativeOccurrence);
        if (null == event) return null;
        // The cast truncates toward zero, so a time of 2.9f comes back as 2.
        return (long) event.time;
    }

    /**
     * Returns how many times this event occurred
     */
    public int getEventCount(@NonNull String eventName) {
        int count = 0;
        for (Event event : events) {
            if (event.event.equals(eventName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * returns the context value for the ad display event, or -1 if the event doesn't exist, or does not have a context attached
     */
    public int getEventContext(String eventName, int relativeOccurrence) {
        // A context of 0 comes back as 0, not as missing; only a null context or an absent event
        // gives -1, so a stored -1 looks the same as missing.
        Event e = findEvent(eventName, relativeOccurrence);
        if (null == e || e.context == null) {
            return -1;
        }
        return e.context;
    }

    private boolean hasEvent(@NonNull String eventName) {
        return null != findEvent(eventName);
    }

    @Override
    public int hashCode() {
        return events.hashCode();
    }

    public boolean didShowAd() {
        // An empty event list counts as shown.
        return !hasEvent("ad_failed_to_display") && !hasEvent("preroll_rejected");
    }

    public boolean didAbortAd() {
        return hasEvent("ad_aborted");
    }

    public boolean didEarnReward() {
        return !hasEvent("ad_failed_to_display") && hasEvent("reward_earned");
    }

    public boolean didCompleteAd() {
        // An outcome with neither "ad_completed" nor "ad_skipped" counts as completed, and
        // "ad_completed" wins when both are present.
        return !hasEvent("ad_failed_to_display") &&
                (hasEvent("ad_completed") || !hasEvent("ad_skipped"));
    }

    public boolean didClickAd() {
        return hasEvent("ad_clicked");
    }

    @Nullable
    public AdAdapterIdentifier getAdapterId() {
        if (adAdapter == null) return null;
        return adAdapter.getIdentifier();
    }

    @Nullable
    public Integer getAdapterMediaType() {
        if (adAdapter == null) return null;
        return adAdapter.getMediaType();
    }

    @Nullable
    public Integer getAssetId() {
        return (adAdapter != null) ? adAdapter.getAssetId() : null;
    }

    @Nullable
    Integer getCampaignId() {
        return (adAdapter != null) ? adAdapter.getCampaignId() : null;
    }

    @Nullable
    public AdDisplayError getError() {
        // Only the error on the first failure event is returned.
        AdDisplayOutcome.Event event = findEvent("ad_failed_to_display");
        return (null != event) ? event.error : null;
    }

    @Nullable
    public Offer getOffer() {
        return offer;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public boolean wasVideoAd() {
        // Unlike the other adapter getters, this one has no null check, so it needs an outcome
        // built with an adapter.
        return adAdapter.isVideo();
    }

}
