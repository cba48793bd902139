/* Plain stand-in for the MoPub ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.mopub.common;

/** The reward a completed rewarded video earned; its callers only pass it on. */
public class MoPubReward {
}
