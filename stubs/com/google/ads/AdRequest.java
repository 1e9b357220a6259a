/*
 * Stand-in for the old AdMob SDK (com.google.ads): an ad request, and why one failed.
 */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL
    }
}
