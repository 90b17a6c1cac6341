/*
 * Keeps a ViewPager2 in step with a TabLayout: picking a tab shows the page at the same index, so
 * tabs and pages must be in the same order. Leaving or re-picking a tab does nothing.
 */
package ir.tapsell.plus;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/** Shows the pager page of the tab that was picked. */
public final class TabPageSelector implements TabLayout.OnTabSelectedListener {
    public final ViewPager2 viewPager;
    public final int kind;

    public TabPageSelector(ViewPager2 viewPager, int kind) {
        this.viewPager = viewPager;
        this.kind = kind;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
