/*
 * Turns a tap on one of the plan picker's arrows into a one-item smooth scroll. The static step is
 * shared with the profile and own-profile arrow listeners, which differ only in where they find
 * the picker.
 */
package ir.tapsell.plus;

import android.view.View;

import com.bradetro.chat.BuyItemsAdapter;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

/** The plan picker's arrows: kind 0 (start arrow) goes back one plan, kind 1 (end arrow) forward one. */
public final class PlanArrowListener implements View.OnClickListener {
    public final BuyItemsAdapter adapter;
    public final int kind;

    public PlanArrowListener(BuyItemsAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    /** Scrolls the picker one plan back (kind 0) or forward (kind 1). */
    public static void step(DiscreteScrollView picker, int kind) {
        // Any kind other than 0 moves forward. For example, at item 2, kind 0 asks for item 1 and
        // kind 1 asks for item 3.
        picker.smoothScrollToPosition(picker.getCurrentItem() + (kind == 0 ? -1 : 1));
    }

    @Override
    public final void onClick(View view) {
        // The picker is looked up on each click, so the fragment's scrollView must be set by the
        // time an arrow is tapped.
        step(adapter.fragment.scrollView, kind);
    }
}
