/*
 * Tracks the top card through onCardAppeared. On each swipe it looks up that card's user id in the
 * fragment's ja_users and appends it to the likes or dislikes string. When the swiped card was the
 * last one, it calls GetSuggests with both strings. The other callbacks do nothing.
 */
package ir.tapsell.plus;

import android.view.View;

import com.bradetro.chat.NavigateFragment;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.Direction;

import org.json.JSONException;

/**
 * Records each swiped card: right adds the user to the likes, left to the dislikes (ids joined by
 * commas). After the last card the next suggestions are asked for with them.
 */
public final class CardSwipeListener implements CardStackListener {
    public final NavigateFragment fragment;

    public CardSwipeListener(NavigateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * For example, append("", "12") gives "12", and append("12", "40") gives "12,40".
     */
    private static String append(String ids, String id) {
        return ids.isEmpty() ? id : ids + "," + id;
    }

    @Override
    public final void onCardDragging(Direction direction, float ratio) {
    }

    @Override
    public final void onCardSwiped(Direction direction) {
        try {
            // swipe_pos was last set by onCardAppeared, so it points at the card that was on top
            // when this swipe ended.
            String id = fragment.ja_users.getString(fragment.swipe_pos);
            if (direction == Direction.Right) {
                fragment.likes = append(fragment.likes, id);
            } else if (direction == Direction.Left) {
                fragment.dislikes = append(fragment.dislikes, id);
            }
        } catch (JSONException ignored) {
        }
        // This check runs even when the id lookup failed. With 5 users it fires once swipe_pos
        // reaches 4; an empty ja_users gives -1, so it fires at any position.
        if (fragment.swipe_pos >= fragment.ja_users.length() - 1) {
            fragment.GetSuggests(fragment.user, fragment.likes, fragment.dislikes);
        }
    }

    @Override
    public final void onCardRewound() {
    }

    @Override
    public final void onCardCanceled() {
    }

    @Override
    public final void onCardAppeared(View view, int position) {
        fragment.swipe_pos = position;
    }

    @Override
    public final void onCardDisappeared(View view, int position) {
    }
}
