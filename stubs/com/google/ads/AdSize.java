/*
 * Stand-in for the ad SDK's banner size (the ad service is not available here).
 */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
