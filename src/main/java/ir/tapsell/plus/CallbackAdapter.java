/*
 * Implements many unrelated listener and factory interfaces so that one object can stand in for
 * any of them. Each callback casts the stored target to the type it expects and forwards the call
 * to a method on that type. Only onResponse, get, onTouchExplorationStateChanged and
 * onUserEarnedReward switch on mode. Every other callback ignores mode, so the caller must pair
 * the right target with the interface it registers the adapter under, or the cast throws
 * ClassCastException.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.core.os.CancellationSignal;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.SpecialEffectsController;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.impl.WorkDatabase;

import com.adivery.sdk.AdiveryCallback;
import com.adivery.sdk.AdiveryNativeCallback;
import com.adivery.sdk.g2$b$a;
import com.bradetro.chat.CompleteActivity;
import com.bradetro.chat.NewChatActivity;
import com.bradetro.chat.UserFragment;
import com.bradetro.chat.VoiceSeekHandler;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.search.SearchBar;
import com.masoudss.lib.WaveformSeekBar;

import ir.tapsell.plus.model.show.ShowParameter;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;

// Shared callback object; mode selects which target the callbacks are routed to.
public final class CallbackAdapter implements AccessibilityViewCommand, ResponseCallback, AccessibilityManagerCompat.TouchExplorationStateChangeListener, FragmentResultListener, InputConnectionCompat.OnCommitContentListener, CornerMeasureOperator, SwipeRefreshLayout.OnRefreshListener, SeekProgressListener, CancellationSignal.OnCancelListener, ir.tapsell.sdk.n1, Interpolator, MenuItemSelectedListener, SupportSQLiteOpenHelper.Factory, OnUserEarnedRewardListener, NativeAd.OnNativeAdLoadedListener, com.adivery.sdk.k6, com.adivery.sdk.i6 {
    /**
     * Read only by the four switching callbacks; a value that no case matches falls to that
     * method's default branch.
     */
    public final int mode;
    /**
     * Callback receiver; its runtime type must match the cast in whichever method is invoked.
     */
    public final Object target;

    /**
     * Fixes mode 15, which makes onUserEarnedReward take the AdMob rewarded-video branch with this
     * video as target.
     */
    public CallbackAdapter(AdMobRewardedVideo target, RewardedAdParams params) {
        this.mode = 15;
        this.target = target;
    }

    @Override
    public final Object a(Object obj) {
        return ((com.adivery.sdk.o1.a) null).a((AdiveryCallback) this.target, (Throwable) obj);
    }

    /**
     * Seeks the chat activity's voice player to the bar position, truncated to int, only when the
     * user drags. Progress set from code is ignored, so updating the bar during playback never
     * triggers a seek. Nothing happens while Vplayer is null.
     */
    @Override
    public final void onProgressChanged(WaveformSeekBar seekBar, float progress, boolean fromUser) {
        VoiceSeekHandler handler = (VoiceSeekHandler) this.target;
        if (fromUser) {
            NewChatActivity activity = handler.activity;
            if (activity.Vplayer != null) {
                activity.Vplayer.seekTo((int) progress);
            }
        }
    }

    /**
     * Converts an absolute corner size into a fraction of the shorter side of the target bounds; a
     * corner that is already proportional is returned unchanged. Example: a corner resolving to 12
     * on a 100 by 40 rect becomes 12 / 40 = 0.3.
     */
    @Override
    public final CornerMeasure apply(CornerMeasure corner) {
        if (corner instanceof ProportionalCorner) {
            return (ProportionalCorner) corner;
        }
        RectF bounds = (RectF) this.target;
        return new ProportionalCorner(corner.resolve(bounds) / Math.min(bounds.width(), bounds.height()));
    }

    @Override
    public final SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return ((WorkDatabase.Companion) null).a((Context) this.target, configuration);
    }

    /**
     * Mode 1 hands the response body to the CompleteActivity target; every other mode treats the
     * target as a UserFragment.
     */
    @Override
    public final void onResponse(String str) {
        switch (this.mode) {
            case 1:
                CompleteActivity.onResponseReceived((CompleteActivity) this.target, str);
                return;
            default:
                UserFragment.onResponseReceived((UserFragment) this.target, str);
                return;
        }
    }

    /**
     * Mode 17 expects a g1 target; all other modes expect an e1.b target and delegate to q1.
     */
    @Override
    public final Object get() {
        switch (this.mode) {
            case 17:
                return com.adivery.sdk.g1.a((com.adivery.sdk.g1) this.target);
            default:
                return com.adivery.sdk.q1.a((com.adivery.sdk.e1.b) this.target);
        }
    }

    /**
     * The target string selects the easing curve, and the input fraction is mapped through
     * Transition.d with it.
     */
    @Override
    public final float getInterpolation(float f) {
        return Transition.d((String) this.target, f);
    }

    /**
     * Forwards cancellation of the signal to the target special-effects operation.
     */
    @Override
    public final void onCancel() {
        SpecialEffectsController.Operation.a((SpecialEffectsController.Operation) this.target);
    }

    /**
     * Lets the target View handle committed rich content; the returned boolean tells the input
     * connection whether the content was handled.
     */
    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        return InputConnectionCompat.a((View) this.target, inputContentInfoCompat, i, bundle);
    }

    /**
     * Passes the result key and bundle to the target callback through FragmentKt.
     */
    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        FragmentKt.a((ObjectCallback) this.target, str, bundle);
    }

    /**
     * Hands a freshly loaded native ad to the target Adivery native callback.
     */
    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        com.adivery.sdk.f2.a((AdiveryNativeCallback) this.target, nativeAd);
    }

    /**
     * Swipe-to-refresh reloads the chat by calling FChat(true, null) on the holder's host.
     */
    @Override
    public final void onRefresh() {
        ((ChatRefreshHolder) this.target).host.FChat(true, null);
    }

    /**
     * Mode 2 updates the dropdown end icon's accessibility importance; any other mode forwards the
     * new state to the SearchBar target.
     */
    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        switch (this.mode) {
            case 2: {
                DropdownIconDelegate delegate = (DropdownIconDelegate) this.target;
                AutoCompleteTextView autoCompleteTextView = delegate.autoCompleteTextView;
                // This applies only to a non-editable field. With touch exploration on, the icon
                // is set to 2 (IMPORTANT_FOR_ACCESSIBILITY_NO), and otherwise to 1 (YES). A null
                // text view skips the update.
                if (autoCompleteTextView != null && !TextFieldUtils.isEditable(autoCompleteTextView)) {
                    ViewCompat.setImportantForAccessibility(delegate.endIconView, z ? 2 : 1);
                }
                return;
            }
            default:
                SearchBar.a((SearchBar) this.target, z);
                return;
        }
    }

    /**
     * Mode 15 logs the reward and, if a listener is attached, posts a ShowEventTask with code 3
     * for the listener's show parameter. Other modes pass the reward item to the Adivery g2
     * target.
     */
    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        switch (this.mode) {
            case 15: {
                RewardedVideoBase video = (AdMobRewardedVideo) this.target;
                // Throws NullPointerException right away if the target is null.
                video.getClass();
                AdLogger.log(3, AdLogger.tag("AdMobRewardedVideo"), "onRewarded", null);
                AdEventListener listener = video.listener;
                // Without a listener the reward is only logged.
                if (listener != null) {
                    ShowCallbackWrapper wrapper = (ShowCallbackWrapper) listener;
                    ((AdShowListener) wrapper.showListener).getClass();
                    TaskRunner.post(new ShowEventTask((ShowParameter) wrapper.showParameter, 3));
                }
                return;
            }
            default:
                g2$b$a.a((com.adivery.sdk.g2) this.target, rewardItem);
                return;
        }
    }

    /**
     * Lets the drag handle perform the accessibility action and returns its result.
     */
    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        return BottomSheetDragHandleView.a((BottomSheetDragHandleView) this.target, view, commandArguments);
    }

    /**
     * General constructor; mode matters only to the four switching callbacks and must match the
     * target type those branches cast to.
     */
    public CallbackAdapter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * No-argument callback forwarded to the Tapsell ad activity target.
     */
    @Override
    public final void a() {
        TapsellAdActivity.d((TapsellAdActivity) this.target);
    }

    /**
     * Routes a menu selection to NavigationUI with the target NavController; the result tells the
     * menu whether the item was handled.
     */
    @Override
    public final boolean onItemSelected(MenuItem item) {
        return NavigationUI.e((NavController) this.target, item);
    }
}
