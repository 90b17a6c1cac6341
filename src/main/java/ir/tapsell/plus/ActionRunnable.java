/*
 * Packs one deferred action into a Runnable: the constructor stores a target object and an integer
 * kind, and run() switches on the kind, casts the target to the type that case expects and makes
 * one call on it. The fields are final and there is no other state, so an instance can be built
 * now, passed to a handler or executor, and run later. Most cases hand the target to a single
 * static helper. A few act on the target's own fields instead, such as syncing a dropdown icon
 * with its popup or advancing a side sheet's settle.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewKt;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.InvalidationTracker;
import androidx.work.ListenableFutureKt;

import com.google.android.gms.ads.AdView;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.search.SearchBar;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;

public final class ActionRunnable implements Runnable {
    /**
     * Object the action works on. Its type is checked only by the cast inside run(), so a wrongly
     * typed target is stored without complaint and fails later with ClassCastException.
     */
    public final Object target;
    // Selects the action that run() performs.
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ActivityCompat.a((Activity) target);
                return;
            case 1:
                Carousel.a((Carousel) target);
                return;
            case 2:
                CarouselLayoutManager.a((CarouselLayoutManager) target);
                return;
            case 3:
                ((StateToggle) target).setState(true);
                return;
            case 4:
                ComponentActivity.c((ComponentActivity) target);
                return;
            case 5:
                ComponentDialog.a((ComponentDialog) target);
                return;
            case 6:
                DefaultSpecialEffectsController.g((ArrayList) target);
                return;
            case 7:
                DropdownEndIconDelegate delegate = (DropdownEndIconDelegate) target;
                // Reads isPopupShowing once and writes the same value both to the end icon and to
                // endIconChecked, so the two always agree; a showing popup sets both true, a
                // hidden one sets both false.
                boolean popupShowing = delegate.autoCompleteView.isPopupShowing();
                delegate.setEndIconChecked(popupShowing);
                delegate.endIconChecked = popupShowing;
                return;
            case 8:
                Fragment.a((Fragment) target);
                return;
            case 9:
                FullyDrawnReporter.a((FullyDrawnReporter) target);
                return;
            case 10:
                InvalidationTracker.a((InvalidationTracker) target);
                return;
            case 11:
                ListenableFutureKt.e((PendingContinuation) target);
                return;
            case 12:
                MaterialTimePicker.b((MaterialTimePicker) target);
                return;
            case 13:
                ((SwitchableAction) target).apply(true);
                return;
            case 14:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) target);
                return;
            case 15:
                SearchBar.b((SearchBar) target);
                return;
            case 16:
                SettlingTracker tracker = (SettlingTracker) target;
                // Cleared before the checks, so the flag is false whichever branch runs below.
                tracker.settlingPosted = false;
                SideSheetBehavior sideSheetBehavior = tracker.behavior;
                // While a drag helper exists and is still settling, another step toward
                // targetState is scheduled. With no helper, or once settling is done, targetState
                // is committed only if state still equals 2.
                if (sideSheetBehavior.viewDragHelper != null && sideSheetBehavior.viewDragHelper.continueSettling(true)) {
                    tracker.continueSettlingToState(tracker.targetState);
                    return;
                } else {
                    if (sideSheetBehavior.state == 2) {
                        sideSheetBehavior.setStateInternal(tracker.targetState);
                        return;
                    }
                    return;
                }
            case 17:
                // The listener is told that initialization succeeded, with TAPSELLPLUS as the
                // network in every case.
                AdNetworks adNetworks = AdNetworks.TAPSELLPLUS;
                ((TapsellPlusInitListener) target).onInitializeSuccess(adNetworks);
                return;
            case 18:
                ((TapsellBannerView) target).destroy();
                return;
            case 19:
                ((TextInputLayout) target).d.requestLayout();
                return;
            case 20:
                ViewKt.a((PendingViewAction) target);
                return;
            case 21:
                ((com.adivery.sdk.a2.a) null).a((com.adivery.sdk.a2.a) target);
                return;
            case 22:
                com.adivery.sdk.c0.a((Application) target);
                return;
            case 23:
                ((AdView) target).destroy();
                return;
            case 24:
                ((ScheduledAdTask) target).execute();
                return;
            case 25:
                ((ScheduledViewTask) target).execute();
                return;
            case 26:
                com.adivery.sdk.j.a((com.adivery.sdk.j) target);
                return;
            case 27:
                com.adivery.sdk.r1.a((com.adivery.sdk.r1) target);
                return;
            case 28:
                com.adivery.sdk.u0.a((com.adivery.sdk.u0) target);
                return;
            // Reached for kind 29 and for every value outside 0 to 28, so an unexpected kind runs
            // this action instead of failing.
            default:
                ir.tapsell.sdk.l0.a((ir.tapsell.sdk.l0) target);
                return;
        }
    }

    /**
     * Takes target then kind, the reverse of DispatchRunnable's kind-first order; nothing is
     * validated here.
     */
    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
