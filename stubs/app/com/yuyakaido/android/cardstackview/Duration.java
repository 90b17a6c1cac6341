package com.yuyakaido.android.cardstackview;

/** Stand-in for card-stack-view's swipe durations in milliseconds (see CardStackView). */
public enum Duration {
    Fast(50),
    Normal(200),
    Slow(400);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
