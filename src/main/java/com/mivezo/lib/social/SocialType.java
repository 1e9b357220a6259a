/*
 * Declares an enum type that has no constants.
 */
package com.mivezo.lib.social;

public enum SocialType {
}
