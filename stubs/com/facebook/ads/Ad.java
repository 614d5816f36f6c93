// Stand-in for the ad network's SDK (not rebuilt): an ad that listeners are told about.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad.
 */
public interface Ad {
}
