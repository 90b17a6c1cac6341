/*
 * Moves the own-profile tab's plan picker one item back or forward through PlanArrowListener's
 * shared step. The picker is read from the adapter's fragment at each tap.
 */
package ir.tapsell.plus;

import android.view.View;

import com.bradetro.chat.UserBuyAdapter;

/** The arrows of the own-profile tab's plan picker (see PlanArrowListener). */
public final class UserPlanArrowListener implements View.OnClickListener {
    public final UserBuyAdapter adapter;
    public final int kind;

    public UserPlanArrowListener(UserBuyAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PlanArrowListener.step(adapter.fragment.scrollView, kind);
    }
}
