/*
 * Animator listener for a circular-reveal view, with two behaviours chosen by mode. Mode 0 builds
 * the reveal cache when the animation starts and destroys it when it ends. Any other mode leaves
 * the start to the default adapter behaviour. At the end it reads the reveal state, sets its
 * radius to Float.MAX_VALUE and passes it back through setRevealInfo.
 */
package ir.tapsell.plus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircularRevealListener extends AnimatorListenerAdapter {
    /**
     * 0 selects cache build and destroy; any other value selects the radius reset at the end.
     */
    public final int mode;
    public final RevealView revealView;

    public CircularRevealListener(RevealView revealView, int mode) {
        this.mode = mode;
        this.revealView = revealView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                this.revealView.destroyCircularRevealCache();
                return;
            default:
                RevealView revealView = this.revealView;
                RevealState revealInfo = revealView.getRevealInfo();
                revealInfo.radius = Float.MAX_VALUE;
                revealView.setRevealInfo(revealInfo);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 0:
                this.revealView.buildCircularRevealCache();
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
