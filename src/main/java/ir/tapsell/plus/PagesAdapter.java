/*
 * Serves a fixed array of fragment pages to a ViewPager2 by index.
 */
package ir.tapsell.plus;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/** A pager over a fixed list of pages, in the given order. */
public class PagesAdapter extends FragmentStateAdapter {
    public final Fragment[] fragments;

    public PagesAdapter(FragmentActivity activity, Fragment[] fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the same instance every time instead of a new one; the position has to be below
        // fragments.length.
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }
}
