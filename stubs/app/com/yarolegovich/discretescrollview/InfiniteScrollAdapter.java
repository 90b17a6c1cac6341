/*
 * Unlike the library's adapter, this stub has no getRealCurrentPosition, getRealPosition or
 * getClosestPosition, and its getRealItemCount is package-private rather than public.
 */
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for discrete-scrollview's InfiniteScrollAdapter (see DiscreteScrollView): it repeats the
 * wrapped adapter's items endlessly. With more than one item it has Integer.MAX_VALUE positions, and
 * position {@link #rangeStart()} (in the middle) shows the wrapped item 0.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final RecyclerView.Adapter<T> wrapped;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(@NonNull RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    /** The wrapped adapter's item count. */
    int getRealItemCount() {
        return wrapped.getItemCount();
    }

    /** The position in the middle of the range that shows the wrapped item 0. */
    int rangeStart() {
        int n = wrapped.getItemCount();
        return n <= 1 ? 0 : Integer.MAX_VALUE / 2 / n * n;
    }

    private int toReal(int position) {
        return Math.floorMod(position, wrapped.getItemCount());
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() <= 1 ? wrapped.getItemCount() : Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(toReal(position));
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, toReal(position));
    }
}
