package com.yuyakaido.android.cardstackview;

/**
 * Stand-in for card-stack-view's swipe setting (see CardStackView): the direction in which
 * {@link CardStackView#swipe()} swipes. The stand-in does not animate.
 */
public class SwipeAnimationSetting {
    private final Direction direction;

    private SwipeAnimationSetting(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * The library's builder also has setDuration and setInterpolator, which this stub lacks.
     */
    public static class Builder {
        private Direction direction = Direction.Right;

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public SwipeAnimationSetting build() {
            return new SwipeAnimationSetting(direction);
        }
    }
}
