/*
 * Mutable bag of animation settings: keyframes, two interpolation sources, direction and started
 * flags, start and end state specs, start and end coordinates, and an easing function. It has no
 * logic, and other code reads and writes the public fields directly.
 */
package ir.tapsell.plus;

import android.view.animation.Interpolator;

import java.util.List;

public final class AnimationParams {
    public List keyframes;
    public InterpolatorHolder interpolatorHolder;
    public Interpolator interpolator;
    public boolean reversed;
    public boolean started;
    public int index;
    public StartStateSpec startState;
    public EndStateSpec endState;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public EasingFunction easing;
}
