/*
 * Builds one animator set that runs three animators together for the same duration. The first
 * moves a shared Rect from the search bar's bounds to the target view's bounds. The second drives
 * the target's children from 0 to 1. The third slides the secondary items from a horizontal offset
 * to 0. Each interpolator is chosen for the direction by Interpolators.forDirection. The listener,
 * duration and startRadius fields are read when createTransitionAnimator runs, so they must be set
 * before that call.
 */
package ir.tapsell.plus;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.search.SearchBar;

import java.util.ArrayList;

public final class SearchBarAnimator {
    /**
     * Optional extra update listener for the bounds animator; null adds nothing.
     */
    public AnimatorUpdateHandler listener;
    public long duration;
    /**
     * Passed to getBoundsRect for the search bar's start rect, while the target view's rect uses
     * 0.
     */
    public int startRadius;
    public final SearchBar searchBar;
    public final View targetView;
    public final ArrayList primaryItems;
    public final ArrayList secondaryItems;

    public SearchBarAnimator(SearchBar searchBar, View view) {
        this.searchBar = searchBar;
        this.targetView = view;
        this.primaryItems = new ArrayList<>();
        this.secondaryItems = new ArrayList<>();
    }

    public final AnimatorSet createTransitionAnimator(boolean expanding) {
        AnimatorSet animatorSet = new AnimatorSet();
        int startRadius = this.startRadius;
        View searchBar = this.searchBar;
        Rect startRect = ViewTools.getBoundsRect(searchBar, startRadius);
        View targetView = this.targetView;
        Rect endRect = ViewTools.getBoundsRect(targetView, 0);
        // The same currentRect is given to the evaluator and to the update handler, so both work
        // on one Rect instance.
        Rect currentRect = new Rect(startRect);
        ValueAnimator boundsAnimator = ValueAnimator.ofObject(new ReusableRectEvaluator(currentRect), startRect, endRect);
        boundsAnimator.addUpdateListener(new AnimatorUpdateHandler(1, this, currentRect));
        AnimatorUpdateHandler listener = this.listener;
        if (listener != null) {
            boundsAnimator.addUpdateListener(listener);
        }
        boundsAnimator.setDuration(duration);
        FastOutSlowInInterpolator fastOutSlowIn = AnimationHelper.fastOutSlowInInterpolator;
        boundsAnimator.setInterpolator(Interpolators.forDirection(expanding, fastOutSlowIn));
        ArrayList children = ViewTools.getChildren(targetView);
        ValueAnimator childrenAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        childrenAnimator.addUpdateListener(new ViewsUpdateListener(new ViewPropertyAction(10), children));
        childrenAnimator.setDuration(duration);
        childrenAnimator.setInterpolator(Interpolators.forDirection(expanding, AnimationHelper.defaultInterpolator));
        int leftOffset = targetView.getLeft() - searchBar.getLeft();
        // The start offset is (bar.right - target.right) + (target.left - bar.left); for example,
        // a bar spanning 0..1000 and a target spanning 16..984 give 16 + 16 = 32, which is
        // animated down to 0.
        ValueAnimator itemsAnimator = ValueAnimator.ofFloat(searchBar.getRight() - targetView.getRight() + leftOffset, 0.0F);
        ArrayList secondaryItems = this.secondaryItems;
        itemsAnimator.addUpdateListener(new ViewsUpdateListener(new ViewPropertyAction(7), secondaryItems));
        itemsAnimator.setDuration(duration);
        itemsAnimator.setInterpolator(Interpolators.forDirection(expanding, fastOutSlowIn));
        animatorSet.playTogether(boundsAnimator, childrenAnimator, itemsAnimator);
        return animatorSet;
    }
}
