/*
 * Shows a fixed list of three purchase-plan cards inside ProfileActivity, filling each card by
 * position from parallel string-array resources. onCreateViewHolder looks up the card's child
 * views once for each new holder. onBindViewHolder then chooses a gradient background for the
 * position, wires the buy button and both arrows to listeners that are given this adapter, and
 * copies the position's entry from each array into the matching view.
 */
package com.bradetro.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.ListRowClickListener;
import ir.tapsell.plus.ProfilePlanArrowListener;

public final class ProfileBuyAdapter extends RecyclerView.Adapter<ProfileBuyViewHolder> {

    public final ProfileActivity activity;

    public ProfileBuyAdapter(ProfileActivity activity) {
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        // The count is hard-coded, so every buyitems array read in onBindViewHolder needs at least
        // three entries, or indexing it throws ArrayIndexOutOfBoundsException.
        return 3;
    }

    @NonNull
    @Override
    public ProfileBuyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_pick_buy, viewGroup, false);
        ProfileBuyViewHolder holder = new ProfileBuyViewHolder(itemView);
        holder.title = itemView.findViewById(R.id.title);
        holder.tv1 = itemView.findViewById(R.id.tv1);
        holder.tv2 = itemView.findViewById(R.id.tv2);
        holder.tv3 = itemView.findViewById(R.id.tv3);
        holder.tv4 = itemView.findViewById(R.id.tv4);
        holder.tv5 = itemView.findViewById(R.id.tv5);
        holder.price = itemView.findViewById(R.id.price);
        holder.btn = itemView.findViewById(R.id.btn);
        holder.startArrow = itemView.findViewById(R.id.startarrow);
        holder.endArrow = itemView.findViewById(R.id.endarrow);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileBuyViewHolder holder, int i) {

        // There is no default branch, so any position other than 0, 1 or 2 would keep whatever
        // background the recycled view last had.
        switch (i) {
            case 0:
                holder.itemView.setBackgroundResource(R.drawable.buy_grad_iterms1);
                break;
            case 1:
                holder.itemView.setBackgroundResource(R.drawable.buy_grad_iterms2);
                break;
            case 2:
                holder.itemView.setBackgroundResource(R.drawable.buy_grad_iterms3);
                break;
        }


        // New listeners are created on every bind, so a recycled holder always reports the
        // position it was most recently bound to; the button listener gets that position, 7 and
        // this adapter.
        holder.btn.setOnClickListener(new ListRowClickListener(i,7,this));
        // Both arrow listeners share this adapter and differ only in the flag: 0 for the start
        // arrow and 1 for the end arrow.
        holder.startArrow.setOnClickListener(new ProfilePlanArrowListener(this, 0));
        holder.endArrow.setOnClickListener(new ProfilePlanArrowListener(this, 1));
        // Each call reloads the whole array from resources and indexes it by position, so the
        // title, all five feature lines and the price for one card come from the same index.
        holder.title.setText(activity.getResources().getStringArray(R.array.buyitemstitles)[i]);
        holder.tv1.setText(activity.getResources().getStringArray(R.array.buyitems1)[i]);
        holder.tv2.setText(activity.getResources().getStringArray(R.array.buyitems2)[i]);
        holder.tv3.setText(activity.getResources().getStringArray(R.array.buyitems3)[i]);
        holder.tv4.setText(activity.getResources().getStringArray(R.array.buyitems4)[i]);
        holder.tv5.setText(activity.getResources().getStringArray(R.array.buyitems5)[i]);
        holder.price.setText(activity.getResources().getStringArray(R.array.buyitemsprices)[i]);
    }


}
