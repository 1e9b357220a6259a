/*
 * Stand-in for the old AdMob SDK (com.google.ads), an ad service that cannot be had here: the ad
 * that a listener hears about.
 */
package com.google.ads;

public interface Ad {
}
