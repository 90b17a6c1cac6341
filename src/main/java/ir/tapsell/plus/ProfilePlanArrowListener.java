/*
 * Moves the profile's plan picker one item back or forward, through PlanArrowListener's shared
 * step, using the picker held by the activity that owns the ProfileBuyAdapter.
 */
package ir.tapsell.plus;

import android.view.View;

import com.bradetro.chat.ProfileBuyAdapter;

/** The arrows of a profile's plan picker (see PlanArrowListener). */
public final class ProfilePlanArrowListener implements View.OnClickListener {
    public final ProfileBuyAdapter adapter;
    public final int kind;

    public ProfilePlanArrowListener(ProfileBuyAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PlanArrowListener.step(adapter.activity.scrollView, kind);
    }
}
