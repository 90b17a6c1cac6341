/*
 * The library's Direction also has Top and Bottom.
 */
package com.yuyakaido.android.cardstackview;

/** Stand-in for card-stack-view's swipe direction (see CardStackView); the stand-in swipes sideways only. */
public enum Direction {
    Left,
    Right
}
