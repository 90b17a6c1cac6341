/*
 * Unlike the library's view, this stub has no rewind(), and a fling never swipes a card.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for card-stack-view's view (com.yuyakaido.android:card-stack-view, not served by any
 * registry): a RecyclerView that shows its adapter's cards through a {@link CardStackLayoutManager}.
 * It has no item animations and no fling, so a released drag is settled by the layout manager at once.
 */
public class CardStackView extends RecyclerView {

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemAnimator(null);
    }

    /** Swipes the top card in the direction of the layout manager's swipe setting. */
    public void swipe() {
        if (getLayoutManager() instanceof CardStackLayoutManager)
            ((CardStackLayoutManager) getLayoutManager()).swipe();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return false;
    }
}
