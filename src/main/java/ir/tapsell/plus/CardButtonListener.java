/*
 * Turns a button tap into a programmatic swipe of the card stack owned by the adapter's fragment.
 */
package ir.tapsell.plus;

import android.view.View;

import com.bradetro.chat.CardStackAdapter;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;

/** A card's like (kind 0) and dislike (kind 1) buttons: swipe the top card right or left. */
public final class CardButtonListener implements View.OnClickListener {
    public final CardStackAdapter adapter;
    public final int kind;

    public CardButtonListener(CardStackAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The direction has to be set on the layout manager before swipe(), which animates with
        // whatever setting is current. Any kind other than 0 swipes left.
        adapter.fragment.cardStackLayoutManager.setSwipeAnimationSetting(new SwipeAnimationSetting.Builder()
                .setDirection(kind == 0 ? Direction.Right : Direction.Left)
                .build());
        adapter.fragment.cardStackView.swipe();
    }
}
