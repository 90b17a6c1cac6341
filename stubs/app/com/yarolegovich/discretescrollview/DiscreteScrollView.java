/*
 * Unlike the library's view, this stub scrolls only horizontally and has no setOrientation. It has
 * no item-changed or scroll-state listeners, and it has only the constructor that takes
 * attributes.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;

/**
 * Stand-in for discrete-scrollview's DiscreteScrollView (com.yarolegovich:discrete-scrollview, not
 * served by any registry): a horizontal picker whose current item sits in the centre, with its
 * neighbours beside it. A drag moves the items and, released, settles on the nearest item; a fling
 * moves one item on. smoothScrollToPosition scrolls there in the item transition time;
 * scrollToPosition jumps. The item transformer is applied to every item after each move, with the
 * item's distance from the centre in item widths (clamped to -1..1).
 * With an {@link InfiniteScrollAdapter}, the picker starts in the middle of its range, and
 * scrollToPosition(p) with p below the wrapped item count goes to the wrapped item p there.
 */
public class DiscreteScrollView extends RecyclerView {
    private final PickerLayoutManager layoutManager = new PickerLayoutManager();
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = 150;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(layoutManager);
        setItemAnimator(null);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        layoutManager.transformItems();
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public int getCurrentItem() {
        return layoutManager.current;
    }

    /** A fling moves on to the next item in its direction (a slow one lets the drag settle). */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        int current = layoutManager.current, offset = layoutManager.offset;
        int target = velocityX > 0 ? (offset >= 0 ? current + 1 : current) : (offset <= 0 ? current - 1 : current);
        if (Math.abs(velocityX) < getMinFlingVelocity() || target < 0 || target >= layoutManager.getItemCount())
            return false;
        smoothScrollToPosition(target);
        return true;
    }

    /**
     * Lays the items out side by side; {@code current} is the item nearest the centre and
     * {@code offset} how far (px) the strip is scrolled past it.
     */
    private class PickerLayoutManager extends RecyclerView.LayoutManager {
        int current;
        int offset;
        int itemWidth;

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return true;
        }

        @Override
        public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
            current = newAdapter instanceof InfiniteScrollAdapter ? ((InfiniteScrollAdapter<?>) newAdapter).rangeStart() : 0;
            offset = 0;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            if (state.getItemCount() == 0) {
                removeAndRecycleAllViews(recycler);
                current = 0;
                offset = 0;
                return;
            }
            current = Math.max(0, Math.min(current, state.getItemCount() - 1));
            fill(recycler);
        }

        /** Adds the current item at the centre (less the offset) and as many neighbours as fit. */
        private void fill(RecyclerView.Recycler recycler) {
            detachAndScrapAttachedViews(recycler);
            View centre = recycler.getViewForPosition(current);
            addView(centre);
            measureChildWithMargins(centre, 0, 0);
            itemWidth = Math.max(1, getDecoratedMeasuredWidth(centre));
            int left = getWidth() / 2 - itemWidth / 2 - offset;
            place(centre, left);
            for (int i = current - 1, l = left - itemWidth; i >= 0 && l + itemWidth > 0; i--, l -= itemWidth)
                place(add(recycler, i), l);
            for (int i = current + 1, l = left + itemWidth; i < getItemCount() && l < getWidth(); i++, l += itemWidth)
                place(add(recycler, i), l);
            for (RecyclerView.ViewHolder unused : new ArrayList<>(recycler.getScrapList()))
                recycler.recycleView(unused.itemView);
            transformItems();
        }

        private View add(RecyclerView.Recycler recycler, int position) {
            View item = recycler.getViewForPosition(position);
            addView(item);
            measureChildWithMargins(item, 0, 0);
            return item;
        }

        private void place(View item, int left) {
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - getDecoratedMeasuredHeight(item)) / 2;
            layoutDecoratedWithMargins(item, left, top, left + itemWidth, top + getDecoratedMeasuredHeight(item));
        }

        void transformItems() {
            if (itemTransformer == null)
                return;
            for (int i = 0; i < getChildCount(); i++) {
                View item = getChildAt(i);
                float distance = ((getDecoratedLeft(item) + getDecoratedRight(item)) / 2f - getWidth() / 2f) / itemWidth;
                itemTransformer.transformItem(item, Math.max(-1f, Math.min(1f, distance)));
            }
        }

        @Override
        public boolean canScrollHorizontally() {
            return true;
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            if (getChildCount() == 0)
                return 0;
            long from = (long) current * itemWidth + offset;
            long to = Math.max(0, Math.min((long) (getItemCount() - 1) * itemWidth, from + dx));
            current = (int) ((to + itemWidth / 2) / itemWidth);
            offset = (int) (to - (long) current * itemWidth);
            fill(recycler);
            return (int) (to - from);
        }

        @Override
        public void onScrollStateChanged(int state) {
            if (state == RecyclerView.SCROLL_STATE_IDLE && offset != 0)
                smoothScrollBy(-offset, 0, null, itemTransitionTimeMillis);
        }

        @Override
        public void scrollToPosition(int position) {
            Adapter<?> adapter = getAdapter();
            if (adapter instanceof InfiniteScrollAdapter && position >= 0 && position < ((InfiniteScrollAdapter<?>) adapter).getRealItemCount())
                position += ((InfiniteScrollAdapter<?>) adapter).rangeStart();
            if (position < 0 || position >= getItemCount())
                return;
            current = position;
            offset = 0;
            requestLayout();
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            if (position < 0 || position >= getItemCount())
                return;
            if (getChildCount() == 0) {
                scrollToPosition(position);
                return;
            }
            long distance = (long) (position - current) * itemWidth - offset;
            smoothScrollBy((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, distance)), 0, null, itemTransitionTimeMillis);
        }
    }
}
