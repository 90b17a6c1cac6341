/*
 * Shows a fixed list of three buy plans for the messages fragment. onCreateViewHolder inflates a
 * plan row and looks up its views once, storing them on a BuyItemsViewHolder. onBindViewHolder
 * then picks a background by position and reads that position's title, five labels and price from
 * string-array resources. It also attaches listeners built with this adapter to the buy button and
 * to both arrows. The row count is the constant 3, so every resource array used here must hold at
 * least three entries.
 */
package com.bradetro.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.ListRowClickListener;
import ir.tapsell.plus.PlanArrowListener;

public final class BuyItemsAdapter extends RecyclerView.Adapter {
    /**
     * Its resources are where the plan titles, labels and prices are read from.
     */
    public final MessagesFragment fragment;

    public BuyItemsAdapter(MessagesFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_pick_buy, parent, false);

        // Views are found once per inflated row and kept on the holder, so binding a recycled row
        // needs no further lookups.
        BuyItemsViewHolder viewHolder = new BuyItemsViewHolder(view);
        viewHolder.titleText = view.findViewById(R.id.title);
        viewHolder.text1 = view.findViewById(R.id.tv1);
        viewHolder.text2 = view.findViewById(R.id.tv2);
        viewHolder.text3 = view.findViewById(R.id.tv3);
        viewHolder.text4 = view.findViewById(R.id.tv4);
        viewHolder.text5 = view.findViewById(R.id.tv5);
        viewHolder.priceText = view.findViewById(R.id.price);
        viewHolder.button = view.findViewById(R.id.btn);
        viewHolder.startArrow = view.findViewById(R.id.startarrow);
        viewHolder.endArrow = view.findViewById(R.id.endarrow);

        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder h, @SuppressLint("RecyclerView") int position) {
        BuyItemsViewHolder holder = (BuyItemsViewHolder) h;
        // change buyplan background
        switch (position) {
            // Only positions 0 to 2 get a background, which covers every position that
            // getItemCount allows.
            case 0: holder.itemView.setBackgroundResource(R.drawable.buy_grad_iterms1); break;
            case 1: holder.itemView.setBackgroundResource(R.drawable.buy_grad_iterms2); break;
            case 2: holder.itemView.setBackgroundResource(R.drawable.buy_grad_iterms3); break;
        }
        //================================================================================
        // a click listener for the buy button; position tells which buy plan was clicked
        holder.button.setOnClickListener(new ListRowClickListener(position, 3, this));
        //================================================================================
        // a click listener for the start arrow btn
        holder.startArrow.setOnClickListener(new PlanArrowListener(this, 0));
        //================================================================================
        // a click listener for the end arrow btn
        holder.endArrow.setOnClickListener(new PlanArrowListener(this, 1));
        //================================================================================
        // string arrays hold each buy plan's title, labels and price
        holder.titleText.setText(fragment.getResources().getStringArray(R.array.buyitemstitles)[position]);
        // Every array is indexed by the row position, so position 2 reads the third entry of each.
        // The arrays are fetched from resources again on every bind.
        holder.text1.setText(fragment.getResources().getStringArray(R.array.buyitems1)[position]);
        holder.text2.setText(fragment.getResources().getStringArray(R.array.buyitems2)[position]);
        holder.text3.setText(fragment.getResources().getStringArray(R.array.buyitems3)[position]);
        holder.text4.setText(fragment.getResources().getStringArray(R.array.buyitems4)[position]);
        holder.text5.setText(fragment.getResources().getStringArray(R.array.buyitems5)[position]);
        holder.priceText.setText(fragment.getResources().getStringArray(R.array.buyitemsprices)[position]);
    }
    
    @Override
    public int getItemCount () {
        // The count does not depend on the arrays' lengths; an array with fewer than three entries
        // makes binding its last rows throw ArrayIndexOutOfBoundsException.
        return 3;
    }
}
