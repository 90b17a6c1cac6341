/*
 * Shows three fixed purchase-plan cards for UserFragment, reading each card's title, five feature
 * lines and price from parallel string-array resources by position. onCreateViewHolder looks up
 * the card's views once for each holder. onBindViewHolder picks a gradient background by index,
 * then connects the buy button and the start and end arrows to listeners that receive this
 * adapter.
 */
package com.bradetro.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.ListRowClickListener;
import ir.tapsell.plus.UserPlanArrowListener;

public final class UserBuyAdapter extends RecyclerView.Adapter<UserBuyViewHolder> {

    public final UserFragment fragment;

    public UserBuyAdapter(UserFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public UserBuyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_pick_buy,viewGroup,false);
        final UserBuyViewHolder holder = new UserBuyViewHolder(itemView);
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
    public void onBindViewHolder(@NonNull UserBuyViewHolder holder, final int index) {
        // Only indices 0 to 2 set a background; any other index would leave whatever background
        // the recycled view already had.
        switch (index) {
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
        // Listeners are replaced on each bind, so a reused holder reports its latest index; the
        // button listener gets the index, 9 and this adapter.
        holder.btn.setOnClickListener(new ListRowClickListener(index,9,this));
        // The arrow listeners differ only in their flag: 0 for the start arrow and 1 for the end
        // arrow.
        holder.startArrow.setOnClickListener(new UserPlanArrowListener(this, 0));
        holder.endArrow.setOnClickListener(new UserPlanArrowListener(this, 1));
        // Every line reloads its array from the fragment's resources and indexes it with the same
        // index, so each array must hold at least getItemCount entries.
        holder.title.setText(fragment.getResources().getStringArray(R.array.buyitemstitles)[index]);
        holder.tv1.setText(fragment.getResources().getStringArray(R.array.buyitems1)[index]);
        holder.tv2.setText(fragment.getResources().getStringArray(R.array.buyitems2)[index]);
        holder.tv3.setText(fragment.getResources().getStringArray(R.array.buyitems3)[index]);
        holder.tv4.setText(fragment.getResources().getStringArray(R.array.buyitems4)[index]);
        holder.tv5.setText(fragment.getResources().getStringArray(R.array.buyitems5)[index]);
        holder.price.setText(fragment.getResources().getStringArray(R.array.buyitemsprices)[index]);
    }


    @Override
    public int getItemCount() {
        // The count is fixed at three no matter what the arrays hold; with fewer entries than
        // this, onBindViewHolder throws ArrayIndexOutOfBoundsException.
        return 3;
    }
}
