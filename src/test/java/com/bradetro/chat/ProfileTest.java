/*
 * Robolectric tests of ProfileActivity, the page that shows another user's profile, run against
 * StandInServer: details and last-seen wording, the photo gallery, like, dislike and match
 * banners, reporting, what own and support pages hide, buying a plan through IabHelper,
 * server-counted chat starts and ad requests. setUp resets the server and the recorded test
 * purchases, then creates a signed-in user and one other user who was active just now. `open`
 * starts the page with a "user2" extra and waits until the name line fills, so each test begins
 * from a loaded profile. Chat starts are checked through the NewChatActivity intent the page
 * starts, and server refusals through the toast it shows.
 */
package com.bradetro.chat;

import static com.bradetro.chat.Flow.post;
import static com.bradetro.chat.Flow.prefs;
import static com.bradetro.chat.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.adivery.sdk.Adivery;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bradetro.chat.util.IabHelper;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import ir.tapsell.plus.ChatApiRequest;
import ir.tapsell.plus.TapsellPlus;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

@RunWith(StandInServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private int me, sara;

    @Before
    public void setUp() {
        StandInServer.reset();
        // Clearing recorded purchases keeps a purchase made in an earlier test from granting a
        // plan here.
        IabHelper.clearPurchasesForTest();
        me = StandInServer.addUser("09120000001", "Ali", "m", 30, "Tehran", Double.NaN, Double.NaN, 0, Flow.jpeg(0));
        sara = user(0);
        Flow.signIn(me);
    }

    /**
     * Every call creates a new user with the same details. Only the seconds since last activity
     * vary, and each user has a blue JPEG as its first photo.
     */
    private static int user(int activeSecondsAgo) {
        return StandInServer.addUser(null, "Sara", "f", 25, "Shiraz", Double.NaN, Double.NaN, activeSecondsAgo, Flow.jpeg(Color.BLUE));
    }

    private static void addPhotos(int user, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each post adds one green photo to the user's gallery after the photo made with the
            // account, so addPhotos(user, 5) gives six in total.
            post("uploadimage", "user", name(user), "image", Base64.encodeToString(Flow.jpeg(Color.GREEN), Base64.DEFAULT));
        }
    }

    private static String name(int user) {
        return StandInServer.usernameOf(user);
    }

    private static ProfileActivity open(int user2) {
        // The profile to show is passed as the id's decimal string under "user2"; the wait returns
        // only once the server's answer has filled the name line.
        ProfileActivity page = Flow.open(ProfileActivity.class, String.valueOf(user2));
        until(() -> !text(page, R.id.name_age_city_tv).isEmpty());
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String banner(Activity page) {
        // A hidden banner reads as "", so tests can assert that no like or match state is shown.
        return page.findViewById(R.id.match_lyt).getVisibility() == View.VISIBLE ? text(page, R.id.match_txt) : "";
    }

    private static void click(Activity page, int id, int expectedBanner) {
        page.findViewById(id).performClick();
        // Waits for the banner because like and dislike only change it after the server answers
        // and the profile reloads.
        until(() -> page.getString(expectedBanner).equals(banner(page)));
    }

    private static void waitToast(Activity page, int text) {
        until(() -> page.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv)).getText().toString();
    }

    /** The user2 of the chat the page opened (after the server's answer where there is one). */
    private static String chatOpened(Activity page) {
        // The chat may start only after a server answer, so this waits until some activity start
        // is recorded, then takes that start.
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("user2");
    }

    @Test
    public void profileShowsTheUsersDetailsPhotosAndInfo() throws Exception {
        post("editprofile", "user", name(sara), "work", "Nurse", "education", "Nursing", "about", "Books",
                "height", "170", "weight", "60");
        addPhotos(sara, 5);
        // A stale storage link is saved first so the test can prove the profile answer overwrites
        // it.
        prefs().edit().putString("GlobalStorageLink", "http://old.example/app/").commit();
        ProfileActivity page = open(sara);
        // The name line adds the gender word to name, age and city. A user active 0 seconds ago
        // reads as Online.
        assertEquals("Sara, Female, 25, Shiraz|Online|Nurse|Nursing|Books|170 cm|60 kg", String.join("|",
                text(page, R.id.name_age_city_tv), text(page, R.id.last_seen_tv), text(page, R.id.work_tv),
                text(page, R.id.education_tv), text(page, R.id.about_tv), text(page, R.id.height_tv), text(page, R.id.weight_tv)));
        assertEquals("http://storage.example/app/", prefs().getString("GlobalStorageLink", null));
        // Six photos fill the five smaller preview slots, prof2 through prof6, and the banner
        // stays empty because nobody has liked anyone.
        for (int id : new int[]{R.id.prof2_ivp, R.id.prof3_ivp, R.id.prof4_ivp, R.id.prof5_ivp, R.id.prof6_ivp}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        assertEquals("", banner(page));
        int[] views = {R.id.work_tv, R.id.education_tv, R.id.last_seen_tv, R.id.height_tv, R.id.weight_tv, R.id.about_tv};
        int[] infos = {R.string.profile_act_work, R.string.profile_act_education, R.string.profile_act_last_activity,
                R.string.profile_act_height, R.string.profile_act_weight, R.string.profile_act_about_user};
        for (int i = 0; i < views.length; i++) {
            // Tapping each detail row shows a toast naming what that row holds.
            page.findViewById(views[i]).performClick();
            assertEquals(page.getString(infos[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lastSeenIsWordedByTheTimeSinceActivity() {
        // Each delay pairs with the wording at the same index: 600 s gives 10 minutes, 3600 s
        // gives 1 hour, 70 days gives 2 months and 400 days gives the long-time wording.
        int[] secondsAgo = {600, 3600, 3 * 86400, 70 * 86400, 400 * 86400};
        String[] expected = {"10 minutes ago", "1 hour ago", "3 days ago", "2 months ago", "A long time ago"};
        for (int i = 0; i < secondsAgo.length; i++) {
            assertEquals(expected[i], text(open(user(secondsAgo[i])), R.id.last_seen_tv));
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorAndARefusedAccountIsSignedOut() {
        ProfileActivity page = open(sara);
        // Reads the page's private request field and fails it by hand to reach the error branch
        // without a network failure.
        Request<?> request = ReflectionHelpers.getField(page, "stringRequestGetProfile");
        request.deliverError(new VolleyError());
        assertEquals(page.getString(R.string.profile_act_error_try), ShadowToast.getTextOfLatestToast());

        // An unknown username makes the server refuse the profile request, and the page then signs
        // out and starts LoginActivity.
        prefs().edit().putString("MyUserName", "nobody").commit();
        ProfileActivity refused = Flow.open(ProfileActivity.class, String.valueOf(sara));
        until(() -> Globals.getMyUserName(refused) == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedPhotoOpensTheGalleryThereAndBackClosesIt() throws Exception {
        addPhotos(sara, 2);
        // The server's gallery list, fetched directly, is the reference the pager's links must
        // match in content and order.
        String gallery = post("getprofile", "user", name(me), "user2", String.valueOf(sara)).getString("gallery");
        ProfileActivity page = open(sara);
        page.findViewById(R.id.prof3_iv).performClick();
        until(() -> page.findViewById(R.id.view_pager) != null);
        ViewPager pager = page.findViewById(R.id.view_pager);
        // prof3_iv shows the third of three photos, so the pager opens at item 2.
        assertEquals(2, pager.getCurrentItem());
        String[] links = ((GalleryPagerAdapter) pager.getAdapter()).imageUrls;
        assertEquals(3, links.length);
        // Removing the storage prefix from each pager link must give back exactly the server's
        // JSON array, proving the same order and nothing added or lost.
        assertEquals(gallery, "[\"" + String.join("\",\"", links).replace("http://storage.example/app/images/", "") + "\"]");
        // Glide fetches the shown photo from the stand-in's store into its PhotoView.
        until(() -> ((ImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.image_view)).getDrawable() != null);
        // Back first closes the gallery and leaves the page open.
        page.onBackPressed();
        until(() -> page.findViewById(R.id.view_pager) == null);
        assertFalse(page.isFinishing());

        page.findViewById(R.id.profile_iv).performClick();
        until(() -> page.findViewById(R.id.view_pager) != null);
        // The main photo opens the gallery at its first item.
        assertEquals(0, ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
        page.findViewById(R.id.fragment_gallery_host).findViewById(R.id.close_btn).performClick();
        until(() -> page.findViewById(R.id.view_pager) == null);
    }

    @Test
    public void likeAndDislikeReloadTheProfileAndShowTheServersRefusal() {
        ProfileActivity page = open(sara);
        click(page, R.id.likeBtn, R.string.you_liked_this_prof);
        // After a like, the like button is disabled; a dislike re-enables it and disables the
        // dislike button instead.
        assertFalse(page.findViewById(R.id.likeBtn).isEnabled());
        click(page, R.id.dislikeBtn, R.string.you_disliked_this_prof);
        assertTrue(page.findViewById(R.id.likeBtn).isEnabled());
        assertFalse(page.findViewById(R.id.dislikeBtn).isEnabled());

        // Liked meanwhile elsewhere (the cards): the server refuses a second like.
        StandInServer.addLike(me, sara);
        page.findViewById(R.id.likeBtn).performClick();
        // srvrmsg_num_7 is the server's refusal of a like that already exists.
        waitToast(page, R.string.srvrmsg_num_7);
    }

    @Test
    public void aMutualLikeIsAMatchOnBothSidesUntilADislike() {
        // The other user has already liked the signed-in user, yet the banner stays empty until
        // the signed-in user likes back.
        StandInServer.addLike(sara, me);
        ProfileActivity page = open(sara);
        assertEquals("", banner(page));
        click(page, R.id.likeBtn, R.string.you_matched_with_this_user);
        // A match opens the chat at once, without a plan.
        page.findViewById(R.id.send_msg_btn).performClick();
        // A match lets the chat start at once, with no plan dialog.
        assertEquals(String.valueOf(sara), chatOpened(page));

        Flow.signIn(sara);
        // Signed in as the other user, the page shows the same match banner from that side.
        ProfileActivity hers = open(me);
        assertEquals(page.getString(R.string.you_matched_with_this_user), banner(hers));
        click(hers, R.id.dislikeBtn, R.string.you_disliked_this_prof);
        Flow.signIn(me);
        // Once the other user dislikes, the first user's page falls back to showing only their own
        // like.
        assertEquals(page.getString(R.string.you_liked_this_prof), banner(open(sara)));
    }

    @Test
    public void reportFromTheOptionsMenuIsSentAndClosesThePage() {
        ProfileActivity page = open(sara);
        // The first pass cancels and the second confirms, so the check below proves that only the
        // confirmed report was sent.
        for (int button : new int[]{R.id.cancel_btn, R.id.confirm_btn}) {
            page.findViewById(R.id.settings_btn).performClick();
            ListView menu = (ListView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
            // Item 0 of the options popup is report; it opens a dialog with a text field.
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.report_edtxt)).setText(" Rude messages ");
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        until(page::isFinishing);
        assertEquals(page.getString(R.string.profile_act_done), ShadowToast.getTextOfLatestToast());
        // The report was stored once, its text trimmed, with the reporter and the reported user in
        // that order.
        assertEquals(List.of(new StandInServer.Report(me, sara, "Rude messages")), StandInServer.reports());
    }

    @Test
    public void ownAndSupportProfilesHideWhatCannotBeDone() {
        prefs().edit().putInt("Subscription", 1).commit();
        ProfileActivity own = open(me);
        assertEquals("Ali, Male, 30, Tehran", text(own, R.id.name_age_city_tv));
        // Your own page hides the like and dislike row, disables the options button and refuses to
        // start a chat with a toast.
        assertEquals(View.GONE, own.findViewById(R.id.act_items_lyt).getVisibility());
        assertFalse(own.findViewById(R.id.settings_btn).isEnabled());
        own.findViewById(R.id.send_msg_btn).performClick();
        assertEquals(own.getString(R.string.profile_act_cant_message_yourself), ShadowToast.getTextOfLatestToast());
        // The support profile, id 0, hides the options button altogether.
        assertEquals(View.GONE, open(0).findViewById(R.id.settings_btn).getVisibility());
    }

    @Test
    public void withoutAPlanStartLeadsToThePlansAndABoughtPlanStartsTheChat() {
        ProfileActivity page = open(sara);
        page.findViewById(R.id.send_msg_btn).performClick();
        // Without a plan, starting a chat asks first; confirming opens the plan picker.
        assertEquals(page.getString(R.string.need_buy_chat), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        DiscreteScrollView plans = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
        until(() -> plans.getChildCount() > 0);
        // Buys the plan centred in the picker; the same button is reused for every attempt below.
        View buy = plans.findViewHolderForAdapterPosition(plans.getCurrentItem()).itemView.findViewById(R.id.btn);
        buy.performClick();
        // With no market app installed, buying only shows a toast.
        assertEquals(page.getString(R.string.profile_act_need_bazaar), ShadowToast.getTextOfLatestToast());

        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(page.getPackageManager()).installPackage(bazaar);
        buy.performClick();
        // Once the package is installed, a purchase with nothing recorded fails and the
        // subscription stays 0.
        waitToast(page, R.string.profile_act_pay_unsuccess);
        assertEquals(0, Globals.getSubscription(page));
        IabHelper.recordPurchaseForTest("sub30");
        buy.performClick();
        waitToast(page, R.string.profile_act_pay_success);
        // A recorded "sub30" purchase succeeds and stores subscription 2.
        assertEquals(2, Globals.getSubscription(page));

        page.findViewById(R.id.send_msg_btn).performClick();
        // With subscription 2, the start dialog says 5 starts are left.
        assertEquals(page.getString(R.string.profile_act_with_start1) + 5 + page.getString(R.string.profile_act_with_start2), dialogText());
        Dialog start = ShadowDialog.getLatestDialog();
        start.findViewById(R.id.confirm_btn).performClick();
        assertEquals(String.valueOf(sara), chatOpened(page));
        assertFalse(start.isShowing());
    }

    /** Clicks "start a chat" on the page, checks the starts left that its dialog shows, and confirms or cancels. */
    private static void start(ProfileActivity page, int left, int button) {
        page.findViewById(R.id.send_msg_btn).performClick();
        // Checks the dialog's "You have N left" before confirming or cancelling, so the count is
        // read before any start is spent.
        assertTrue(dialogText().contains("You have " + left + " left"));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The stand-in's answer to the app's start request for the page's user. */
    private static JSONObject startReply(ProfileActivity page) throws Exception {
        String[] reply = new String[1];
        // Sends the app's own start request straight from the test and records the raw reply; a
        // failed request yields "{}", so reading a missing field then throws.
        Volley.newRequestQueue(page).add(new ChatApiRequest(page, r -> reply[0] = r, e -> reply[0] = "{}"));
        until(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    @Test
    public void theServerCountsNewChatStartsUpToSevenAndRefusesMore() throws Exception {
        prefs().edit().putInt("Subscription", 1).commit();
        ProfileActivity first = open(sara);
        // Subscription 1 shows 3 starts left; cancelling spends none and closes the dialog.
        start(first, 3, R.id.cancel_btn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        prefs().edit().putInt("Subscription", 3).commit();
        // Subscription 3 allows 7. One start with the first user leaves 6, as the second page
        // shows for the same user.
        start(first, 7, R.id.confirm_btn);
        assertEquals(String.valueOf(sara), chatOpened(first));
        ProfileActivity again = open(sara);
        start(again, 6, R.id.confirm_btn);
        chatOpened(again);
        // Five posted starts with new users bring the count to 6 of 7, because repeating the chat
        // with the same user cost nothing.
        for (int i = 0; i < 5; i++) {
            post("start", "user", name(me), "user2", String.valueOf(user(0)));
        }
        // Starting the same chat again cost nothing: one start is left.
        ProfileActivity last = open(user(0)), stale = open(user(0));
        // Both pages were opened with one start left. The first spends it, so the second still
        // shows 1 but is refused.
        start(last, 1, R.id.confirm_btn);
        chatOpened(last);
        // This page still counts one start left; the server refuses it.
        start(stale, 1, R.id.confirm_btn);
        waitToast(stale, R.string.srvrmsg_num_9);
        // A refused start opens no chat.
        assertNull(shadowOf(stale).getNextStartedActivity());
        ProfileActivity over = open(user(0));
        over.findViewById(R.id.send_msg_btn).performClick();
        // A page opened at the limit shows the no-more-chats toast without asking the server.
        assertEquals(over.getString(R.string.profile_act_end_chats), ShadowToast.getTextOfLatestToast());

        // At the limit, a chat already started or with a match still starts.
        int matched = user(0);
        StandInServer.addLike(me, matched);
        StandInServer.addLike(matched, me);
        // stnum in the start reply is 12 for a user already chatted with and for a matched user,
        // and 9 for one not yet started.
        assertEquals(12, startReply(first).getInt("stnum"));
        assertEquals(12, startReply(open(matched)).getInt("stnum"));
        assertEquals(9, startReply(stale).getInt("stnum"));
    }

    @Test
    public void withoutAPlanTheAdNetworksAreAskedAndThePageWorksWithoutAds() {
        // The page draws its ad network at random: open pages until each case has come up.
        List<String> tapsell = List.of("native:YOUR_TAPSELL_NATIVE_ZONE_ID", "interstitial:YOUR_TAPSELL_INTERSTITIAL_ZONE_ID");
        List<String> adivery = List.of("native:YOUR_ADIVERY_NATIVE_PLACEMENT_ID", "interstitial:YOUR_ADIVERY_INTERSTITIAL_PLACEMENT_ID");
        for (int subscription : new int[]{0, 1}) {
            prefs().edit().putInt("Subscription", subscription).commit();
            // With a plan, no Adivery request is expected on any draw, so that case counts as
            // already seen and only a Tapsell draw is needed to end the loop.
            boolean tapsellSeen = false, adiverySeen = subscription > 0;
            while (!tapsellSeen || !adiverySeen) {
                // The request lists are cleared before each page so that only that page's requests
                // are compared.
                TapsellPlus.requests.clear();
                Adivery.requests.clear();
                Intent intent = new Intent(Flow.app(), ProfileActivity.class).putExtra("user2", String.valueOf(sara));
                ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).create();
                ProfileActivity page = controller.get();
                until(() -> true);
                // adrnd is read after create: 0 asks Tapsell for a native and an interstitial ad,
                // 11 asks Adivery, and any other value asks neither. With a plan, neither is
                // asked.
                int adrnd = ReflectionHelpers.getField(page, "adrnd");
                assertEquals(subscription == 0 && adrnd == 0 ? tapsell : List.of(), TapsellPlus.requests);
                assertEquals(subscription == 0 && adrnd == 11 ? adivery : List.of(), Adivery.requests);
                adiverySeen |= adrnd == 11;
                if (adrnd != 0) {
                    // Pages that did not draw 0 are destroyed unfinished. Only a 0 draw is carried
                    // on through resume, so the loop ends once that case has come up.
                    controller.destroy();
                    continue;
                }
                tapsellSeen = true;
                controller.start().resume().visible();
                until(() -> !text(page, R.id.name_age_city_tv).isEmpty());
                // With no ad answer, the page still loads its profile, hides the ad container, and
                // finishes on Back.
                assertEquals(View.GONE, page.findViewById(R.id.adContainer).getVisibility());
                page.onBackPressed();
                assertTrue(page.isFinishing());
            }
        }
    }
}
