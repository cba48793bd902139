/* Plain stand-in for the IronSource ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.ironsource.mediationsdk.model;

/** The placement a rewarded video was earned in; its callers only pass it on. */
public class Placement {
}
