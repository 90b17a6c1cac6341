/*
 * Keeps MessagesFragment's tab strip in step with swipes of its pager.
 */
package ir.tapsell.plus;

import androidx.viewpager2.widget.ViewPager2;

import com.bradetro.chat.MessagesFragment;

/** Selects the tab of the pager page that is shown. */
public final class PageTabSelector extends ViewPager2.OnPageChangeCallback {
    public final MessagesFragment fragment;

    public PageTabSelector(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        // tabs is read as a static field of MessagesFragment, not through the stored fragment; the
        // page position is used directly as the tab index.
        MessagesFragment.tabs.selectTab(MessagesFragment.tabs.getTabAt(position));
    }
}
