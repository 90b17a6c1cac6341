/*
 * Dispatches a row click by kind, casting the stored adapter to the type that kind expects and
 * reading that row's id or plan. Profile kinds start ProfileActivity with the id as user2.
 * Purchase kinds turn the position into a product id and call MainActivity.purchase.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bradetro.chat.BlocksAdapter;
import com.bradetro.chat.BuyItemsAdapter;
import com.bradetro.chat.CardStackAdapter;
import com.bradetro.chat.MLikesAdapter;
import com.bradetro.chat.MainActivity;
import com.bradetro.chat.ProfileActivity;
import com.bradetro.chat.ProfileBuyAdapter;
import com.bradetro.chat.SearchAdapter;
import com.bradetro.chat.UserBuyAdapter;

import org.json.JSONException;

/**
 * A row's click in a list: kind 0 unblocks the user, 2, 5 and 8 open the user's profile, 3, 7 and
 * 9 buy the plan at that position.
 */
public final class ListRowClickListener implements View.OnClickListener {
    /**
     * Indexed by row position: 0 buys sub7, 1 sub30, 2 sub90. Any other position throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] SKUS = {"sub7", "sub30", "sub90"};
    public final int position;
    public final int kind;
    /**
     * Typed as Object because each kind uses a different adapter class; pairing a kind with the
     * wrong adapter throws ClassCastException.
     */
    public final Object adapter;

    public ListRowClickListener(int position, int kind, Object adapter) {
        this.position = position;
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The default branch serves kind 9 and every kind without its own case, and casts to
            // UserBuyAdapter.
            switch (kind) {
                case 0: {
                    BlocksAdapter blocksAdapter = (BlocksAdapter) adapter;
                    blocksAdapter.fragment.UnblockUser(blocksAdapter.ids.getString(position));
                    return;
                }
                case 2: {
                    MLikesAdapter mLikesAdapter = (MLikesAdapter) adapter;
                    openProfile(mLikesAdapter.activity, mLikesAdapter.ids.getString(position));
                    return;
                }
                case 3: {
                    ((MainActivity) ((BuyItemsAdapter) adapter).fragment.requireActivity()).purchase(SKUS[position]);
                    return;
                }
                case 5: {
                    CardStackAdapter cardStackAdapter = (CardStackAdapter) adapter;
                    openProfile(cardStackAdapter.fragment.requireActivity(), cardStackAdapter.userIds.getString(position));
                    return;
                }
                case 7: {
                    ((ProfileBuyAdapter) adapter).activity.purchase(SKUS[position]);
                    return;
                }
                case 8: {
                    SearchAdapter searchAdapter = (SearchAdapter) adapter;
                    openProfile(searchAdapter.fragment.requireActivity(), searchAdapter.userIds.getString(position));
                    return;
                }
                default: {
                    ((MainActivity) ((UserBuyAdapter) adapter).fragment.requireActivity()).purchase(SKUS[position]);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Callers pass activities, so startActivity needs no new-task flag here.
     */
    private static void openProfile(Context context, String user2) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("user2", user2);
        context.startActivity(intent);
    }
}
