/*
 * Holds the views of one plan card for BuyItemsAdapter's list.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** One plan card of the messages tab's picker; BuyItemsAdapter fills the fields after inflating it. */
public final class BuyItemsViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText, text1, text2, text3, text4, text5, priceText;
    public View button, startArrow, endArrow;

    /**
     * Looks up no views, so every field stays null until the adapter assigns it after inflating
     * the card.
     */
    public BuyItemsViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
