/*
 * Shows another user's profile: it fetches the profile over Volley each time the activity resumes,
 * then fills the name, last-seen, detail fields and up to six photo slots from the JSON reply.
 * From the screen the viewer can like, dislike, report or start a chat with that user. Chat starts
 * are limited by a subscription level kept in Globals; the billing flow in purchase and
 * onPurchaseResult raises it to 1, 2 or 3. For level-0 users a random draw in onCreate picks a
 * TapsellPlus or Adivery native and interstitial ad, and onBackPressed shows the interstitial that
 * was prepared. All requests share one queue and one tag so onDestroy can cancel them together,
 * and every response handler opens LoginActivity when the server sends allowed as false.
 */
package com.bradetro.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryNativeAdView;
import com.bumptech.glide.Glide;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import com.bradetro.chat.util.IabHelper;
import com.bradetro.chat.util.IabResult;
import com.bradetro.chat.util.Purchase;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import ir.tapsell.plus.TapsellPlus;
import com.android.volley.toolbox.StringRequest;
import ir.tapsell.plus.NativeAdListener;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import ir.tapsell.plus.ProfileActionRequest;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.CommonUtils;
import ir.tapsell.plus.ChatApiRequest;
import com.android.volley.toolbox.Volley;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one profile screen; most fields are view references bound once in onCreate and then
 * written by applyProfile each time a profile reply arrives.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Id of the profile being shown, read from the "user2" intent extra; it stays null when the
     * extra is missing. The like, dislike, chat and profile requests all use it.
     */
    public String user2;
    private ImageButton likeBtn;
    private ImageButton dislikeBtn;
    private TextView fullname_tv;
    private TextView last_seen_tv;
    private TextView work_tv;
    private TextView education_tv;
    private TextView about_tv;
    private TextView height_tv;
    private TextView weight_tv;
    private ImageButton send_msg_btn;
    private ViewGroup match_lyt;
    private ImageView match_img;
    private TextView match_txt;
    private ImageView profile_iv;
    private ViewGroup profile2_ivp;
    private ImageView profile2_iv;
    private ViewGroup profile3_ivp;
    private ImageView profile3_iv;
    private ViewGroup profile4_ivp;
    private ImageView profile4_iv;
    private ViewGroup profile5_ivp;
    private ImageView profile5_iv;
    private ViewGroup profile6_ivp;
    private ImageView profile6_iv;
    private RequestQueue requestQueue;
    /**
     * Non-cancelable progress dialog shown during like and dislike requests; both the response and
     * the failure handler dismiss it.
     */
    private ProgressDialog WaitPDialog;

    /**
     * Count of chat starts already used, taken from the latest profile reply; onSendMessageClicked
     * subtracts it from the plan's allowance.
     */
    private int starts;
    /**
     * Set from the latest profile reply; when true, the send button opens the chat directly and
     * skips the start-count check.
     */
    private boolean ismatched;

    /**
     * Confirm button of the current start dialog. SaveStart hides it while its request runs, and
     * both start callbacks show it again, so a second tap cannot send a duplicate request.
     */
    private Button dialog_confirm_btn;

    /**
     * These requests are kept in fields so onDestroy can cancel each one that was created; a later
     * call replaces the reference to an earlier request.
     */
    private StringRequest stringRequestReportUser;
    private StringRequest stringRequestGetProfile;
    private StringRequest stringRequestLike;
    private StringRequest stringRequestDisLike;
    private StringRequest stringRequestSaveStart;

    /**
     * Created fresh on every purchase call and disposed in onDestroy; onActivityResult forwards
     * billing results to it.
     */
    private IabHelper mHelper;

    private Dialog buyDialog;
    public DiscreteScrollView scrollView;

    /**
     * Dialog that asks the user to spend a chat start; saveStart's success path and its cancel
     * button both dismiss it.
     */
    private Dialog startDialog;

    /**
     * Used as the retry count in every DefaultRetryPolicy here, so each request is tried once with
     * a 10000 ms timeout and is not retried.
     */
    private final int maxRetries = 0;
    /**
     * Random draw from 0 to 11 made in onCreate. Only 0 (TapsellPlus) and 11 (Adivery) load ads,
     * so about 2 of 12 screens show one.
     */
    private int adrnd=0;
    /**
     * Response id of a loaded TapsellPlus interstitial. It stays null until that request succeeds,
     * and onBackPressed tests it before showing the ad.
     */
    private String respid=null;


    /**
     * Billing callback passed to launchPurchaseFlow; it forwards the result to onPurchaseResult.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = (result, purchase) -> onPurchaseResult(result, purchase);

    /**
     * Opens the plan picker: a title-less dialog with a transparent window background, holding a
     * horizontal carousel filled by ProfileBuyAdapter.
     */
    private void ShowBuyDlg()  {
        buyDialog=new Dialog(ProfileActivity.this,R.style.dialogAnim);
        buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (buyDialog.getWindow() != null) {
            buyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        buyDialog.setContentView(R.layout.dialog_buy);

        scrollView = buyDialog.findViewById(R.id.picker);

        ProfileBuyAdapter adapter=new ProfileBuyAdapter(this);

        // Wrapping the adapter makes the carousel loop without end. The 100 ms transitions and the
        // 0.2 minimum scale shrink the items on either side of the centre one.
        scrollView.setAdapter(InfiniteScrollAdapter.wrap(adapter));
        scrollView.setItemTransitionTimeMillis(100);
        scrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.2f).build());
        // Starts on the second position of the wrapped list rather than the first.
        scrollView.scrollToPosition(1);

        buyDialog.show();
    }
    /**
     * Public entry to the billing flow for a given SKU. Setup runs asynchronously, and
     * launchPurchaseFlow runs only from the setup callback, so the purchase never starts before
     * the helper is ready.
     */
    public void purchase(final String sku) {
        if(marketIsInstalled()){
            // A new helper is built on every call; the earlier one is not disposed here, and
            // onDestroy disposes only the last one.
            mHelper = new IabHelper(this, "YOUR_BAZAAR_PUBLIC_KEY");
            mHelper.startSetup(result -> launchPurchaseFlow(sku, result));
        }else{
            Toast.makeText(ProfileActivity.this,getMarketNotInstalledMsg(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reports whether the market package named below is installed; getPackageInfo throws
     * NameNotFoundException when it is absent, and that becomes false.
     */
    private boolean marketIsInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private String getMarketNotInstalledMsg() {
        String notInstalledMsg = getString(R.string.profile_act_need_bazaar);
        return notInstalledMsg;
    }
    /**
     * Runs after billing setup ends. A failed setup shows a retry toast, and no purchase flow
     * starts.
     */
    void launchPurchaseFlow(String SKU,IabResult result) {

        if (result.isSuccess()) {
            // The payload ties the purchase to the current user id, for example "PayFor:" followed
            // by the id from Globals.
            String payload = "PayFor:" + Globals.getMyUserId(ProfileActivity.this);
            // request code 100 is handled in onActivityResult
            mHelper.launchPurchaseFlow(ProfileActivity.this, SKU, 100, mPurchaseFinishedListener, payload);
        } else {
            CommonUtils.showProfileToast(ProfileActivity.this, R.string.profile_act_errtry, ProfileActivity.this,1);
        }
    }

    /**
     * Only request code 100 is routed to the billing helper; mHelper is assigned by purchase
     * before that code can be issued. A cancelled result also shows a cancellation toast, in
     * addition to whatever the helper does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            // RESULT_CANCELED covers the user backing out of the market screen, so the
            // cancellation toast shows no matter how the helper handled the intent.
            if(resultCode == RESULT_CANCELED){
                CommonUtils.showProfileToast(ProfileActivity.this, R.string.profile_act_pay_cancelled, ProfileActivity.this,1);
            }
        }
    }
    /**
     * Shows an interstitial only when no gallery fragment is open. With a gallery open, the back
     * press just goes to super, which pops that fragment off the back stack.
     */
    @Override
    public void onBackPressed() {

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_gallery_host);
        if (frag == null) {
        // A TapsellPlus interstitial is shown only if its response id arrived. The listener
        // overrides just call super, and the activity still closes right after because
        // super.onBackPressed runs at the end.
        if (respid != null){
            TapsellPlus.showInterstitialAd(ProfileActivity.this,respid, new AdShowListener() {
                @Override
                public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.onOpened(tapsellPlusAdModel);

                }

                @Override
                public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.onClosed(tapsellPlusAdModel);

                }

                @Override
                public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                    super.onError(tapsellPlusErrorModel);
                }
            });
        }else if (adrnd==10||adrnd==11){
            // For a draw of 10 or 11 the Adivery ad is shown only when isLoaded reports it ready;
            // onCreate prepares that placement only when the draw is 11.
            if (Adivery.isLoaded("YOUR_ADIVERY_INTERSTITIAL_PLACEMENT_ID")) {
                Adivery.showAd("YOUR_ADIVERY_INTERSTITIAL_PLACEMENT_ID");

            }
        }
    }
        // Runs on every path: it closes the gallery fragment when one is shown, and otherwise
        // finishes the activity.
        super.onBackPressed();
    }

    /**
     * Binds views and click handlers, hides the self-only controls, picks the ad network, and
     * requests ads for level-0 users. The profile itself loads in onResume, which runs after this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);




        // Without extras, user2 stays null, and the later checks that compare it against the
        // current user id all fail.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            user2 = extras.getString("user2");
        }
        // Viewing your own profile hides the layout holding the like and dislike actions.
        if ((user2!=null) && user2.equals(Globals.getMyUserId(ProfileActivity.this))) {
            findViewById(R.id.act_items_lyt).setVisibility(View.GONE);
        }


        // One queue per activity. Every request added to it gets the class simple name as its tag
        // so cancelAll in onDestroy can find them.
        requestQueue = Volley.newRequestQueue(ProfileActivity.this);

        // setCancelable(false) stops the dialog from being dismissed by back or outside taps, so
        // only the network callbacks close it.
        WaitPDialog = new ProgressDialog(ProfileActivity.this);
        WaitPDialog.setMessage(getString(R.string.profile_act_wait));
        WaitPDialog.setCancelable(false);

        fullname_tv = findViewById(R.id.name_age_city_tv);
        last_seen_tv = findViewById(R.id.last_seen_tv);
        work_tv = findViewById(R.id.work_tv);
        education_tv = findViewById(R.id.education_tv);
        about_tv = findViewById(R.id.about_tv);
        height_tv = findViewById(R.id.height_tv);
        weight_tv = findViewById(R.id.weight_tv);
        send_msg_btn = findViewById(R.id.send_msg_btn);

        match_lyt = findViewById(R.id.match_lyt);
        match_img = findViewById(R.id.match_img);
        match_txt = findViewById(R.id.match_txt);


        // The containers for photo slots 2 to 6 are what applyProfile shows or hides; the image
        // views inside them receive the Glide loads.
        profile2_ivp = findViewById(R.id.prof2_ivp);
        profile3_ivp = findViewById(R.id.prof3_ivp);
        profile4_ivp = findViewById(R.id.prof4_ivp);
        profile5_ivp = findViewById(R.id.prof5_ivp);
        profile6_ivp = findViewById(R.id.prof6_ivp);

        profile_iv = findViewById(R.id.profile_iv);
        profile2_iv = findViewById(R.id.prof2_iv);
        profile3_iv = findViewById(R.id.prof3_iv);
        profile4_iv = findViewById(R.id.prof4_iv);
        profile5_iv = findViewById(R.id.prof5_iv);
        profile6_iv = findViewById(R.id.prof6_iv);

        // Each detail field, when tapped, shows a toast naming that field.
        work_tv.setOnClickListener(view -> showWorkInfo(view));

        education_tv.setOnClickListener(view -> showEducationInfo(view));

        last_seen_tv.setOnClickListener(view -> showLastSeenInfo(view));

        height_tv.setOnClickListener(view -> showHeightInfo(view));

        weight_tv.setOnClickListener(view -> showWeightInfo(view));

        about_tv.setOnClickListener(view -> showAboutInfo(view));

        findViewById(R.id.close_btn).setOnClickListener(view -> onBackClicked(view));

        ImageButton settings_btn = findViewById(R.id.settings_btn);

        // A user2 of "0" hides the options menu button entirely; for your own id the button stays
        // visible but is disabled further down.
        if (Globals.isValidText(user2)){
            if (user2.equals("0")){
                settings_btn.setVisibility(View.GONE);
            }
        }
        settings_btn.setOnClickListener(view -> showOptionsMenu(view));
        // The current user id is read twice and null-checked first, so equals is never called on
        // null here.
        if ((Globals.getMyUserId(ProfileActivity.this)!=null && Globals.getMyUserId(ProfileActivity.this).equals(user2))){
            settings_btn.setEnabled(false);
        }

        likeBtn = findViewById(R.id.likeBtn);
        dislikeBtn = findViewById(R.id.dislikeBtn);
        likeBtn.setOnClickListener(view -> likeCurrentUser(view));
        dislikeBtn.setOnClickListener(view -> dislikeCurrentUser(view));
        send_msg_btn.setOnClickListener(view -> onSendMessageClicked(view));

        // pick the ad network for this screen at random
        String unitid="";
        Random random=new Random();
        // nextInt(12) returns 0 to 11. Only 0 and 11 get an interstitial unit id; every other draw
        // leaves unitid as "" and requests no ad.
        adrnd=random.nextInt(12);
        switch (adrnd){
            case 0:
                 unitid="YOUR_TAPSELL_INTERSTITIAL_ZONE_ID";
                break;
                case 11:
                unitid="YOUR_ADIVERY_INTERSTITIAL_PLACEMENT_ID";
                break;
        }

        // Only level-0 users get native and interstitial ads. Paid levels 1 to 3 skip this whole
        // block, and onBackPressed then finds respid null.
        if (Globals.getSubscription(ProfileActivity.this)==0){


        if (adrnd==0){


            ViewGroup adContainer = findViewById(R.id.adContainer);

            // The holder inflates the native ad template into adContainer; it must exist before
            // showNativeAd runs in the response callback.
            AdHolder adHolder = TapsellPlus.createAdHolder(this, adContainer, R.layout.native_ad_temp_1);

            TapsellPlus.requestNativeAd(this, "YOUR_TAPSELL_NATIVE_ZONE_ID", new AdRequestCallback() {
                @Override
                public void response(TapsellPlusAdModel response) {
                    super.response(response);

                    // The container becomes visible only once a native ad has arrived, and it is
                    // hidden again if showing the ad or requesting it fails.
                    adContainer.setVisibility(View.VISIBLE);

                    TapsellPlus.showNativeAd(ProfileActivity.this, response.getResponseId(), adHolder, new AdShowListener() {
                        @Override
                        public void onOpened(TapsellPlusAdModel adModel) {
                            super.onOpened(adModel);

                        }

                        @Override
                        public void onError(TapsellPlusErrorModel errorModel) {
                            super.onError(errorModel);
                            adContainer.setVisibility(View.GONE);

                        }
                    });
                }

                @Override
                public void error(@NonNull String error) {
                    adContainer.setVisibility(View.GONE);

                }
            });
        }else if (adrnd==11){
            // For draw 11 the Adivery native view loads its own placement; the NativeAdListener
            // gets the view and the argument 2.
            AdiveryNativeAdView nativeAdView = findViewById(R.id.native_ad_view);
            nativeAdView.setListener(new NativeAdListener(nativeAdView, 2));
            nativeAdView.loadAd("YOUR_ADIVERY_NATIVE_PLACEMENT_ID");
        }

        if (adrnd==0){
            // Stores the interstitial's response id when it loads. Errors are ignored, which
            // leaves respid null so onBackPressed will not try to show the ad.
            TapsellPlus.requestInterstitialAd(this,     unitid, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel response) {
                super.response(response);
              respid=  response.getResponseId();
            }
            @Override
            public void error(String error) {
            }
        });
        }else    if (adrnd==11){
            // Preloads the Adivery interstitial that onBackPressed checks with isLoaded.
            Adivery.prepareInterstitialAd(ProfileActivity.this, unitid);
        }
    }


    }
    /**
     * Cancels every pending request so no response callback touches views after the activity is
     * gone, then releases the billing helper.
     */
    @Override
    public void onDestroy()
    {

        super.onDestroy();
        // cancelAll by tag removes the queued requests in one pass; the per-field cancels after it
        // also cover requests that were already created.
        if (requestQueue != null) {
            requestQueue.cancelAll(ProfileActivity.class.getSimpleName());
        }
        if (stringRequestReportUser!=null){
            stringRequestReportUser.cancel();
        }
        if (stringRequestGetProfile!=null){
            stringRequestGetProfile.cancel();
        }
        if (stringRequestSaveStart!=null){
            stringRequestSaveStart.cancel();
        }
        if (stringRequestLike!=null){
            stringRequestLike.cancel();
        }
        if (stringRequestDisLike!=null){
            stringRequestDisLike.cancel();
        }
        // dispose is called only when purchase created a helper, and the field is nulled
        // afterwards.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }
    /**
     * Reloads the profile on every resume, so the like and match state and the start count are
     * current after returning from a chat, the market or another app.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        GetProfile(user2);
    }

    /**
     * The popup's item clicks go to handleMenuItem; the only item it acts on is the report entry.
     */
    private void showOptionsMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(ProfileActivity.this, view);
        popupMenu.getMenuInflater().inflate(R.menu.profile_options_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> handleMenuItem(item));
        popupMenu.show();
    }

    /**
     * Both handlers act on user2, the profile on screen, not on the tapped view.
     */
    private void likeCurrentUser(View vw){
        Like(user2);
    }
    private void dislikeCurrentUser(View vw){
        DisLike(user2);
    }

    /**
     * Chooses between four outcomes in order: open the chat if the users are matched, offer a plan
     * to level-0 users, refuse a chat with yourself, and otherwise offer to spend a chat start.
     */
    private void onSendMessageClicked(View vw){
        if (ismatched){
            Intent i = new Intent(ProfileActivity.this, NewChatActivity.class);
            i.putExtra("user2",user2);
            // NEW_TASK with CLEAR_TOP reuses an existing NewChatActivity in the stack instead of
            // piling up a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(i);
        }else if (Globals.getSubscription(ProfileActivity.this)==0){

            // Upsell dialog for level-0 users. Its confirm button closes it and opens the plan
            // picker through ShowBuyDlg.
            Dialog needbuy_dialog = new Dialog(ProfileActivity.this,R.style.dialogAnim);
            needbuy_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (needbuy_dialog.getWindow() != null) {
                needbuy_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            needbuy_dialog.setContentView(R.layout.dialog_needbuy);
            String txt= getString(R.string.need_buy_chat);
            ((TextView)needbuy_dialog.findViewById(R.id.dialog_tv)).setText(txt);
            needbuy_dialog.findViewById(R.id.cancel_btn).setOnClickListener(view -> dismissDialogBody(needbuy_dialog, view));
            needbuy_dialog.findViewById(R.id.confirm_btn).setOnClickListener(view -> dismissAndShowBuyBody(needbuy_dialog, view));


            needbuy_dialog.show();

        }else if ((Globals.getMyUserId(ProfileActivity.this)!=null && Globals.getMyUserId(ProfileActivity.this).equals(user2))){
            // Reached only by a paid user viewing their own profile; level-0 users on their own
            // profile get the upsell above instead.
            CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_cant_message_yourself,ProfileActivity.this,1);
        }else {
            // remaining chat starts for the current subscription level
            int rem=0;
            // Level 0 never reaches this switch, because the upsell branch catches it first. For
            // example, level 2 with starts 3 gives rem 2; level 1 with starts 3 gives rem 0 and
            // the out-of-chats toast.
            switch (Globals.getSubscription(ProfileActivity.this)) {
                case 0:
                    rem = 0;
                    break;
                case 1:
                    rem = 3 - starts;
                    break;
                case 2:
                    rem = 5 - starts;
                    break;
                case 3:
                    rem = 7 - starts;
                    break;

            }
            // A negative rem, from starts above the plan's allowance, is treated the same as zero.
            if (rem > 0) {

                startDialog = new Dialog(ProfileActivity.this, R.style.dialogAnim);
                startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (startDialog.getWindow() != null) {
                    startDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                startDialog.setContentView(R.layout.dialog_start);
                // The remaining count is placed between two string resources, for example start1 +
                // "2" + start2.
                String txt = getString(R.string.profile_act_with_start1) + rem
                        + getString(R.string.profile_act_with_start2)
                        ;
                ((TextView) startDialog.findViewById(R.id.dialog_tv)).setText(txt);
                startDialog.findViewById(R.id.cancel_btn).setOnClickListener(view -> dismissStartDialog(view));
                // Kept in a field so SaveStart and its callbacks can hide and restore the button.
                dialog_confirm_btn=startDialog.findViewById(R.id.confirm_btn);
                dialog_confirm_btn.setOnClickListener(view -> saveStartClicked(view));

                startDialog.show();
            } else {
                // No starts left for this plan; no request is sent.
                CommonUtils.showProfileToast(ProfileActivity.this, R.string.profile_act_end_chats, ProfileActivity.this,1);
            }
        }
    }

    /**
     * These six handlers each show a field-name toast with flag 0, while the error toasts
     * elsewhere pass 1.
     */
    private void showWorkInfo(View vw){
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_work,ProfileActivity.this,0);
    }

    private void showEducationInfo(View vw){
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_education,ProfileActivity.this,0);
    }

    private void showLastSeenInfo(View vw){
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_last_activity,ProfileActivity.this,0);
    }

    private void showHeightInfo(View vw){
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_height,ProfileActivity.this,0);
    }

    private void showWeightInfo(View vw){
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_weight,ProfileActivity.this,0);
    }

    private void showAboutInfo(View vw){
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_about_user,ProfileActivity.this,0);
    }

    /**
     * The close button runs the same back logic, so it can also trigger the interstitial.
     */
    private void onBackClicked(View vw){
        onBackPressed();
    }

    /**
     * Returns false on every path, including after the report dialog is shown.
     */
    private boolean handleMenuItem(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_report) {

            Dialog report_dialog = new Dialog(ProfileActivity.this,R.style.dialogAnim);
            report_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (report_dialog.getWindow() != null) {
                report_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            report_dialog.setContentView(R.layout.dialog_report_user);
            // The box is captured final so the confirm lambda reads its text when tapped, not when
            // the dialog is built.
            final EditText text_report = report_dialog.findViewById(R.id.report_edtxt);

            report_dialog.findViewById(R.id.cancel_btn).setOnClickListener(view -> closeDialogBody(report_dialog, view));

            report_dialog.findViewById(R.id.confirm_btn).setOnClickListener(view -> submitReportClicked(text_report, report_dialog, view));
            report_dialog.show();
        }

        return false;
    }

    /**
     * The trimmed text is sent as typed; it is only submitted once IsValidReport allows it.
     */
    private void submitReportClicked(EditText text_box, Dialog dialog, View view){
        String text = text_box.getText().toString().trim();
        if (IsValidReport()){

            dialog.dismiss();
            ReportUser(text);

        }
    }

    private boolean IsValidReport(){
       return true;
    }

    /**
     * Sends the report text through ProfileActionRequest with the int 0. On success the reply
     * handler closes this screen.
     */
    private void ReportUser(String text){

        stringRequestReportUser =new ProfileActionRequest(ProfileActivity.this, response -> onReportResponse(response), error -> onReportFailure(error)
                ,text, 0
        );

        // Set the retry policy and the tag on the request.
        stringRequestReportUser.setRetryPolicy(new DefaultRetryPolicy(10000,
                maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared tag lets onDestroy cancel this request along with the rest.
        stringRequestReportUser.setTag(ProfileActivity.class.getSimpleName());
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequestReportUser);


    }
    /**
     * Expects boolean status and allowed keys in the reply. A missing key or a non-JSON body lands
     * in the catch and shows the retry toast.
     */
    private void onReportResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status=jsonObject.getBoolean("status");
            boolean isallow=jsonObject.getBoolean("allowed");
            // The login screen is opened with CLEAR_TASK, but the method keeps going, so the
            // status toast may still show.
            if (!isallow){
                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            // A successful report closes the profile screen after the toast.
            if (status){
                Toast.makeText(ProfileActivity.this,getString(R.string.profile_act_done),Toast.LENGTH_LONG).show();
                ProfileActivity.this.finish();
            }else {
                Toast.makeText(ProfileActivity.this,getString(R.string.profile_act_err),Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Any parse failure shows the same retry toast as a network failure.
            CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        }
    }
    private void onReportFailure(VolleyError error) {
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
    }


    /**
     * The parameter shadows the user2 field. The like and dislike handlers pass the user they
     * acted on, and onResume passes the field.
     */
    private void GetProfile(String user2){
        stringRequestGetProfile =new ProfileActionRequest(ProfileActivity.this, response -> applyProfile(response), error -> onProfileFailure(error)
                ,user2, 1
        );

        // Set the retry policy and the tag on the request.
        stringRequestGetProfile.setRetryPolicy(new DefaultRetryPolicy(10000,
                maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestGetProfile.setTag(ProfileActivity.class.getSimpleName());
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequestGetProfile);
    }
    /**
     * Every key below is read with a strict getter, so one missing or mistyped key throws
     * JSONException. The rest of the view update is then skipped, and only the retry toast shows.
     */
    private void applyProfile(String response) {


        try {
        JSONObject jsonObject = new JSONObject(response);
        String  name=  jsonObject.getString("name");
        String  gender=  jsonObject.getString("gender");
        String  age=  jsonObject.getString("age");
        String  city=  jsonObject.getString("city");
        String  work=  jsonObject.getString("work");
        String  education=  jsonObject.getString("education");
        String  about=  jsonObject.getString("about");
        String  height=  jsonObject.getString("height");
        String  weight=  jsonObject.getString("weight");
        int  onseconds=  jsonObject.getInt("onseconds");
        JSONArray gallery_arr=  jsonObject.getJSONArray("gallery");
        String  profile=  jsonObject.getString("profile");
        String  preurl=  jsonObject.getString("preurl");
        boolean isliked=  jsonObject.getBoolean("isliked");
        boolean isdisliked=  jsonObject.getBoolean("isdisliked");
        // ismatched and starts are stored before allowed is read, so they change even if a later
        // key is missing and the method aborts.
        ismatched=  jsonObject.getBoolean("ismatched");
        starts=  jsonObject.getInt("starts");

            // A disallowed reply clears the stored user name and opens the login screen, yet the
            // profile still renders behind it.
            boolean isallow=jsonObject.getBoolean("allowed");
            if (!isallow){
                Globals.setMyUserName(ProfileActivity.this,null);
                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }

        // The storage link from preurl is saved only when Globals.isValidText accepts it;
        // otherwise the stored link is left unchanged.
        if (Globals.isValidText(preurl)){
        Globals.setGlobalStorageLink(ProfileActivity.this, preurl);
        }


            // If both isliked and isdisliked were true, the dislike block runs last and its button
            // and banner state win. Disabled buttons are dimmed to 0.8 alpha.
            if(isliked){
                likeBtn.setEnabled(false);
                likeBtn.setAlpha(0.8f);
                dislikeBtn.setEnabled(true);
                dislikeBtn.setAlpha(1.0f);

                match_lyt.setVisibility(View.VISIBLE);
                match_img.setImageResource(R.drawable.like);
                match_txt.setText(R.string.you_liked_this_prof);
            }
            if(isdisliked){
                dislikeBtn.setEnabled(false);
                dislikeBtn.setAlpha(0.8f);
                likeBtn.setEnabled(true);
                likeBtn.setAlpha(1.0f);

                match_lyt.setVisibility(View.VISIBLE);
                match_img.setImageResource(R.drawable.dislike);
                match_txt.setText(R.string.you_disliked_this_prof);
            }

            // The match banner overwrites any like or dislike banner. When none of the three flags
            // is set, the banner keeps whatever visibility it had before.
            if(ismatched){
                match_lyt.setVisibility(View.VISIBLE);
                match_img.setImageResource(R.drawable.doubleheart);
                match_txt.setText(R.string.you_matched_with_this_user);
            }

            send_msg_btn.setEnabled(true);
            // Every gallery entry gets the image link prefix, including entries that fail
            // isValidText, so index i here always matches index i in gallery_arr for the gallery
            // fragment.
            String[] gallery_links_str = new String[gallery_arr.length()];

            for (int i=0;i<gallery_arr.length();i++){
                gallery_links_str[i] = Globals.getImageLink(ProfileActivity.this) + gallery_arr.getString(i);
            }

            // Builds name, gender suffix, age and city with the spacer string between them. For
            // example, name "Sara", gender "f", age "25" and city "Rome" give Sara + female string
            // + spacer + 25 + spacer + Rome.
            String fullname ="";
            String last_seen = "";
            if(Globals.isValidText(name)){
                fullname += name;
            }else {
                fullname += getString(R.string.profile_act_user);
            }
            if(Globals.isValidText(gender)){
                if(gender.equals("m")){
                    fullname += getString(R.string.profile_act_male);
                }else if(gender.equals("f")){
                    fullname += getString(R.string.profile_act_female);
                }
            }
            if(Globals.isValidText(age)){
                fullname += getString(R.string.glob_nameagecity_spacer) +age;
            }
            if(Globals.isValidText(city)){
                fullname += getString(R.string.glob_nameagecity_spacer) +city;
            }
            fullname_tv.setText(fullname);

            if(Globals.isValidText(String.valueOf(onseconds))){
                // number of five-minute intervals since the last activity
                int onmins = onseconds/300;
                // Worked case: onseconds 299 gives onmins 0, shown as online; onseconds 900 gives
                // onmins 3, shown as 15 minutes ago.
                if(onmins < 1){
                    last_seen = getString(R.string.srvrtime_online);
                }else if(onmins < 12){
                    last_seen = (onmins *5) + " " + getString(R.string.srvrtime_minute_ago);
                    if(Locale.getDefault().getLanguage().equals("en")) last_seen = last_seen.replace(getString(R.string.srvrtime_minute),getString(R.string.srvrtime_minute)+"s");
                }else if(onmins < 288){
                    last_seen = (onmins /12) + " " + getString(R.string.srvrtime_hour_ago);
                    if(onmins /12 > 1 && Locale.getDefault().getLanguage().equals("en")) last_seen = last_seen.replace(getString(R.string.srvrtime_hour),getString(R.string.srvrtime_hour)+"s");
                }else if(onmins < 8640){
                    last_seen = (onmins /288) + " " + getString(R.string.srvrtime_day_ago);
                    if(onmins /288 > 1 && Locale.getDefault().getLanguage().equals("en")) last_seen = last_seen.replace(getString(R.string.srvrtime_day),getString(R.string.srvrtime_day)+"s");
                }else if(onmins < 103680){
                    last_seen = (onmins /8640) + " " + getString(R.string.srvrtime_month_ago);
                    if(onmins /8640 > 1 && Locale.getDefault().getLanguage().equals("en")) last_seen = last_seen.replace(getString(R.string.srvrtime_month),getString(R.string.srvrtime_month)+"s");
                }else {
                    last_seen = getString(R.string.srvrtime_long_time_ago);
                }
                last_seen_tv.setText(last_seen);
            }else {
                last_seen_tv.setText("…");
            }

            // Empty details show an ellipsis, so the layout never shows an empty field.
            if(Globals.isValidText(work)) {
                work_tv.setText(work);
            }else {
                work_tv.setText("…");
            }

            if(Globals.isValidText(education)) {
                education_tv.setText(education);
            }else {
                education_tv.setText("…");
            }

            if(Globals.isValidText(about)) {
                about_tv.setText(about);
            }else {
                about_tv.setText("…");
            }

            // Units are appended to the raw server value, for example "180" becomes "180 cm".
            if(Globals.isValidText(height)) {
                height_tv.setText(height+" cm");
            }else {
                height_tv.setText("…");
            }

            if(Globals.isValidText(weight)) {
                weight_tv.setText(weight+" kg");
            }else {
                weight_tv.setText("…");
            }


            // Slot 0 is the main photo and is never hidden. An empty or invalid first entry just
            // leaves whatever image and click handler it had before.
            if (gallery_arr.length()>0){
                if(Globals.isValidText(gallery_arr.getString(0))){
                    Glide.with(ProfileActivity.this).load(Globals.getImageLink(ProfileActivity.this) + gallery_arr.getString(0)).centerCrop().into(profile_iv);
                    profile_iv.setOnClickListener(view -> openGalleryFragment0(gallery_links_str,view));
                }
            }

            // Slots 2 to 6 follow one pattern: shown and loaded when the entry exists and passes
            // isValidText, hidden otherwise. A tap opens the gallery at that slot's index.
            if (gallery_arr.length()>1){
                if(Globals.isValidText(gallery_arr.getString(1))){
                    profile2_ivp.setVisibility(View.VISIBLE);
                    Glide.with(ProfileActivity.this).load(Globals.getImageLink(ProfileActivity.this) + gallery_arr.getString(1)).centerCrop().into(profile2_iv);
                    profile2_iv.setOnClickListener(view -> openGalleryFragment1(gallery_links_str,view));
                }else{
                    profile2_ivp.setVisibility(View.GONE);
                }
            }else{
                profile2_ivp.setVisibility(View.GONE);
            }

            if (gallery_arr.length()>2){
                if(Globals.isValidText(gallery_arr.getString(2))){
                    profile3_ivp.setVisibility(View.VISIBLE);
                    Glide.with(ProfileActivity.this).load(Globals.getImageLink(ProfileActivity.this) + gallery_arr.getString(2)).centerCrop().into(profile3_iv);
                    profile3_iv.setOnClickListener(view -> openGalleryFragment2(gallery_links_str,view));
                }else{
                    profile3_ivp.setVisibility(View.GONE);
                }
            }else{
                profile3_ivp.setVisibility(View.GONE);
            }

            if (gallery_arr.length()>3){
                if(Globals.isValidText(gallery_arr.getString(3))){
                    profile4_ivp.setVisibility(View.VISIBLE);
                    Glide.with(ProfileActivity.this).load(Globals.getImageLink(ProfileActivity.this) + gallery_arr.getString(3)).centerCrop().into(profile4_iv);
                    profile4_iv.setOnClickListener(view -> openGalleryFragment3(gallery_links_str,view));
                }else{
                    profile4_ivp.setVisibility(View.GONE);
                }
            }else{
                profile4_ivp.setVisibility(View.GONE);
            }

            if (gallery_arr.length()>4){
                if(Globals.isValidText(gallery_arr.getString(4))){
                    profile5_ivp.setVisibility(View.VISIBLE);
                    Glide.with(ProfileActivity.this).load(Globals.getImageLink(ProfileActivity.this) + gallery_arr.getString(4)).centerCrop().into(profile5_iv);
                    profile5_iv.setOnClickListener(view -> openGalleryFragment4(gallery_links_str,view));
                }else{
                    profile5_ivp.setVisibility(View.GONE);
                }
            }else{
                profile5_ivp.setVisibility(View.GONE);
            }

            if (gallery_arr.length()>5){
                if(Globals.isValidText(gallery_arr.getString(5))){
                    profile6_ivp.setVisibility(View.VISIBLE);
                    Glide.with(ProfileActivity.this).load(Globals.getImageLink(ProfileActivity.this) + gallery_arr.getString(5)).centerCrop().into(profile6_iv);
                    profile6_iv.setOnClickListener(view -> openGalleryFragment5(gallery_links_str,view));
                }else{
                    profile6_ivp.setVisibility(View.GONE);
                }
            }else{
                profile6_ivp.setVisibility(View.GONE);
            }
        } catch (JSONException e) {

            // A malformed reply leaves the earlier screen state in place, apart from fields
            // already assigned before the failing key.
            CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        }

    }
    private void onProfileFailure(VolleyError error) {
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);

    }

    /**
     * The six openGalleryFragment methods differ only in the start index they put under "item";
     * all of them pass the full link array under "img_array".
     */
    private void openGalleryFragment0(String[] links, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("item", 0);
        bundle.putStringArray("img_array", links);

        // replace with addToBackStack lets back pop the gallery. onBackPressed finds this host
        // occupied and skips the interstitial.
        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_gallery_host, GalleryFragment.class, bundle)
                .addToBackStack("bck")
                .commit();
    }

    private void openGalleryFragment1(String[] links, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("item", 1);
        bundle.putStringArray("img_array", links);

        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_gallery_host, GalleryFragment.class, bundle)
                .addToBackStack("bck")
                .commit();
    }

    private void openGalleryFragment2(String[] links, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("item", 2);
        bundle.putStringArray("img_array", links);

        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_gallery_host, GalleryFragment.class, bundle)
                .addToBackStack("bck")
                .commit();
    }

    private void openGalleryFragment3(String[] links, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("item", 3);
        bundle.putStringArray("img_array", links);

        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_gallery_host, GalleryFragment.class, bundle)
                .addToBackStack("bck")
                .commit();
    }

    private void openGalleryFragment4(String[] links, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("item", 4);
        bundle.putStringArray("img_array", links);

        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_gallery_host, GalleryFragment.class, bundle)
                .addToBackStack("bck")
                .commit();
    }

    private void openGalleryFragment5(String[] links, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("item", 5);
        bundle.putStringArray("img_array", links);

        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_gallery_host, GalleryFragment.class, bundle)
                .addToBackStack("bck")
                .commit();
    }


    /**
     * Failure paths must also dismiss the progress dialog, since it cannot be cancelled by the
     * user.
     */
    private void onLikeFailure(VolleyError error) {

        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        WaitPDialog.dismiss();
    }


    private void onDislikeFailure(VolleyError error) {

        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        WaitPDialog.dismiss();
    }

    /**
     * Shows the blocking dialog, then sends ProfileActionRequest with the int 2 for this user; the
     * reply goes to onLikeResponse along with the user id.
     */
    private void Like(String user) {
        WaitPDialog.show();

        // The target id is captured in the lambda so the reply refreshes that same profile.
        stringRequestLike =new ProfileActionRequest(ProfileActivity.this, response -> onLikeResponse(user, response), error -> onLikeFailure(error)
                ,user, 2
        );

        // Set the retry policy and the tag on the request.
        stringRequestLike.setRetryPolicy(new DefaultRetryPolicy(10000,
                maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestLike.setTag(ProfileActivity.class.getSimpleName());
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequestLike);


    }
    /**
     * On success the profile is fetched again, so the button and banner state come from the server
     * and are not set locally.
     */
    private void onLikeResponse(String liked_user, String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status=jsonObject.getBoolean("status");
            String  message=  jsonObject.getString("message");
            boolean isallow=jsonObject.getBoolean("allowed");
            String st_num=  jsonObject.getString("stnum");
            // A disallowed reply clears the stored user name and opens login, and the handler
            // still goes on to the status branch.
            if (!isallow){
                Globals.setMyUserName(ProfileActivity.this,null);
                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            if (status){
                GetProfile(liked_user);
            }else {
                // The failure text is chosen by resource name: stnum "4" looks up srvrmsg_num_4. A
                // matching string resource has to exist for every stnum the server sends.
                Toast.makeText(ProfileActivity.this,getString(getResources().getIdentifier("srvrmsg_num_" + st_num, "string", getPackageName())),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        }
        // Runs after both the success and the parse-error paths, so the dialog always closes once
        // a reply arrives.
        WaitPDialog.dismiss();
    }

    /**
     * Mirrors Like with the int 3 and the dislike handlers.
     */
    private void DisLike(String user) {
        WaitPDialog.show();

        stringRequestDisLike =new ProfileActionRequest(ProfileActivity.this, response -> onDislikeResponse(user, response), error -> onDislikeFailure(error)
                ,user, 3
        );

        // Set the retry policy and the tag on the request.
        stringRequestDisLike.setRetryPolicy(new DefaultRetryPolicy(10000,
                maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestDisLike.setTag(ProfileActivity.class.getSimpleName());
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequestDisLike);

    }

    /**
     * Same flow as onLikeResponse: re-fetch on success, a server message looked up by stnum on
     * failure, and the dialog dismissed at the end.
     */
    private void onDislikeResponse(String disliked_user,String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status=jsonObject.getBoolean("status");
            String  message=  jsonObject.getString("message");
            boolean isallow=jsonObject.getBoolean("allowed");
            String st_num=  jsonObject.getString("stnum");
            if (!isallow){
                Globals.setMyUserName(ProfileActivity.this,null);
                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            if (status){
                GetProfile(disliked_user);
            }else {
                Toast.makeText(ProfileActivity.this,getString(getResources().getIdentifier("srvrmsg_num_" + st_num, "string", getPackageName())),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        }
        WaitPDialog.dismiss();

    }
    /**
     * Closes the start dialog without sending anything, so no start is used.
     */
    private void dismissStartDialog(View view){
        startDialog.dismiss();

    }

    /**
     * The dialog is passed in because each of these dialogs is a local in its caller and is not
     * stored in a field.
     */
    private static void closeDialogBody(Dialog dialog,View view) {
        dialog.dismiss();
    }

    private static void dismissDialogBody(Dialog dialog,View view) {
        dialog.dismiss();
    }

 /**
  * The upsell dialog closes before the plan picker opens, so only one dialog is on screen.
  */
 private void dismissAndShowBuyBody(Dialog dialog,View view) {
        dialog.dismiss();
     ShowBuyDlg();
    }


    /**
     * The tapped view is ignored; the start is always saved for user2 through SaveStart.
     */
    private void saveStartClicked(View view){
        SaveStart();
    }




    /**
     * Hides the confirm button first so repeated taps cannot queue more start requests while one
     * is pending.
     */
    private void SaveStart(){

        if (dialog_confirm_btn!=null){
            dialog_confirm_btn.setVisibility(View.GONE);
        }

        // This request carries only the two callbacks, unlike ProfileActionRequest, which is given
        // a user or text and an int.
        stringRequestSaveStart =new ChatApiRequest(ProfileActivity.this, response -> onStartResponse(response), error -> onStartFailure(error));

        // Set the retry policy and the tag on the request.
        stringRequestSaveStart.setRetryPolicy(new DefaultRetryPolicy(10000,
                maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestSaveStart.setTag(ProfileActivity.class.getSimpleName());
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequestSaveStart);


    }
    /**
     * A successful start opens the chat with user2 and closes the start dialog. A failure shows
     * the server message for its stnum.
     */
    private void onStartResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status=jsonObject.getBoolean("status");
            boolean isallow=jsonObject.getBoolean("allowed");

            int st_num=  jsonObject.getInt("stnum");
            // The message is resolved before status is checked, so the stnum resource must exist
            // even on success.
            String msg = getString(getResources().getIdentifier("srvrmsg_num_" + st_num, "string", getPackageName()));
            if (!isallow){
                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            // The chat opens with the same flags as the matched path, so an existing chat screen
            // is reused.
            if (status){
                Intent i = new Intent(ProfileActivity.this, NewChatActivity.class);
                i.putExtra("user2",user2);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                if (startDialog!=null){
                    startDialog.dismiss();
                }
            }else{
                Toast.makeText(ProfileActivity.this,msg,Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        }

        // The button is restored after every reply, including parse errors, so the user can try
        // again.
        if (dialog_confirm_btn!=null){
            dialog_confirm_btn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A network failure shows the retry toast and brings the confirm button back.
     */
    private void onStartFailure(VolleyError error) {
        CommonUtils.showProfileToast(ProfileActivity.this,R.string.profile_act_error_try,ProfileActivity.this,1);
        if (dialog_confirm_btn!=null){
            dialog_confirm_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the purchased SKU to the subscription level that onCreate and onSendMessageClicked
     * read: sub7 gives 1 (3 starts), sub30 gives 2 (5 starts), sub90 gives 3 (7 starts).
     */
    void onPurchaseResult(IabResult result, Purchase purchase) {

        if (result.isSuccess()) {

            // An unknown SKU matches no case, so the stored level stays as it was, but the success
            // toast still shows.
            switch (purchase.getSku()) {
                case "sub7":
                    Globals.setSubscription(ProfileActivity.this, 1);
                    break;
                case "sub30":
                    Globals.setSubscription(ProfileActivity.this, 2);
                    break;
                case "sub90":
                    Globals.setSubscription(ProfileActivity.this, 3);
                    break;
            }
            CommonUtils.showProfileToast(ProfileActivity.this, R.string.profile_act_pay_success, ProfileActivity.this, 1);
        } else {
            // A failed purchase resets the level to 0, which brings back ads and the upsell
            // dialog.
            Globals.setSubscription(ProfileActivity.this, 0);
            Toast.makeText(ProfileActivity.this, getString(R.string.profile_act_pay_unsuccess), Toast.LENGTH_LONG).show();
        }

    }

}
