/*
 * Unlike the library's manager, this stub swipes and returns cards at once with no animation. It
 * has no rewind, so onCardRewound is never called, and it has only the constructor that takes a
 * listener. It also has no setters for visible count, intervals, maximum degree, directions or
 * stack side: three cards, a 5% scale step, an 8 dp offset step and a 20 degree tilt are fixed.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for card-stack-view's layout manager (com.yuyakaido.android:card-stack-view, not served by
 * any registry). It lays out the adapter's cards as a stack, the card at {@link #getTopPosition()} on
 * top and up to two more beneath it. Dragging moves the top card sideways; released past the swipe
 * threshold (a fraction of the width) it is swiped to that side, otherwise it returns and the drag is
 * cancelled. A swipe calls onCardDisappeared, moves the top position on, then calls onCardSwiped and
 * onCardAppeared for the next card. There are no animations: every step happens at once.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private static final int VISIBLE_COUNT = 3;

    private final CardStackListener listener;
    private final float density;
    private float swipeThreshold = 0.3f;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private int topPosition;
    private int appearedPosition = RecyclerView.NO_POSITION;
    private int dragX;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    public int getTopPosition() {
        return topPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        restart();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        restart();
    }

    private void restart() {
        topPosition = 0;
        appearedPosition = RecyclerView.NO_POSITION;
        dragX = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        topPosition = Math.min(topPosition, state.getItemCount());
        // The bottom card is added first, so that the top card is drawn over the others.
        for (int i = Math.min(topPosition + VISIBLE_COUNT, state.getItemCount()) - 1; i >= topPosition; i--) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = i - topPosition;
            card.setScaleX(1f - 0.05f * depth);
            card.setScaleY(1f - 0.05f * depth);
            card.setTranslationY(8 * density * depth);
            card.setTranslationX(depth == 0 ? dragX : 0);
            card.setRotation(depth == 0 ? rotationFor(dragX) : 0);
        }
        reportAppeared();
    }

    private float rotationFor(int x) {
        return getWidth() == 0 ? 0 : 20f * x / getWidth();
    }

    private void reportAppeared() {
        View top = findViewByPosition(topPosition);
        if (top != null && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return topPosition < getItemCount();
    }

    /** A drag to the right (negative dx) moves the top card to the right. */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View top = findViewByPosition(topPosition);
        if (top == null)
            return 0;
        dragX -= dx;
        top.setTranslationX(dragX);
        top.setRotation(rotationFor(dragX));
        if (dragX != 0)
            listener.onCardDragging(dragX > 0 ? Direction.Right : Direction.Left,
                    Math.min(1f, Math.abs(dragX) / (getWidth() / 2f)));
        return dx;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || dragX == 0)
            return;
        if (Math.abs(dragX) >= swipeThreshold * getWidth()) {
            swipe(dragX > 0 ? Direction.Right : Direction.Left);
        } else {
            dragX = 0;
            View top = findViewByPosition(topPosition);
            if (top != null) {
                top.setTranslationX(0);
                top.setRotation(0);
            }
            listener.onCardCanceled();
        }
    }

    /** Swipes the top card in the swipe setting's direction (CardStackView.swipe()). */
    void swipe() {
        swipe(swipeAnimationSetting.getDirection());
    }

    private void swipe(Direction direction) {
        if (topPosition >= getItemCount())
            return;
        View top = findViewByPosition(topPosition);
        if (top != null)
            top.setTranslationX(direction == Direction.Right ? getWidth() : -getWidth());
        listener.onCardDisappeared(top, topPosition);
        topPosition++;
        dragX = 0;
        listener.onCardSwiped(direction);
        reportAppeared();
        requestLayout();
    }
}
