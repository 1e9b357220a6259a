/*
 * Supplies a single key constant for stored shared data.
 */
package com.renlerio.szsapk.enummanager;

/**
 * item Key
 */
public enum SharedDataEnum {

    XXS_Note_Banner
}
