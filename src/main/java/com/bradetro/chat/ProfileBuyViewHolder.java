/*
 * Holds one plan card's views. It is not final, so UserBuyViewHolder can extend it.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** One plan card of recycler_item_pick_buy; the adapter fills the fields after inflating it. */
public class ProfileBuyViewHolder extends RecyclerView.ViewHolder {
    public TextView title, tv1, tv2, tv3, tv4, tv5, price;
    public View btn, startArrow, endArrow;

    /**
     * Looks up no views; all fields stay null until the adapter assigns them.
     */
    public ProfileBuyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
