/*
 * Drives MainActivity under Robolectric against the in-process StandInServer. Each test seeds
 * users, messages and likes on the server, signs in through Flow, builds the screen with start,
 * then waits with Flow.until or advances the main looper so the screen's ten-second poll runs. The
 * activity and controller fields always hold the screen from the latest start, so a restart
 * replaces what later helpers act on. setUp clears server state, recorded purchases and both ad
 * request logs before every test, so counts such as the single ad request start from zero.
 */
package com.bradetro.chat;

import static com.bradetro.chat.Flow.prefs;
import static com.bradetro.chat.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.adivery.sdk.Adivery;
import com.bradetro.chat.util.IabHelper;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.socket.client.IO;
import io.socket.client.Socket;
import ir.tapsell.plus.TapsellPlus;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * NATIVE graphics mode draws real pixels, which the pixel checks on notification icons depend on.
 */
@RunWith(StandInServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Screen from the latest start; nav, showTab, shownTab and poll all read it, and a test may
     * point it back at an earlier screen.
     */
    private MainActivity activity;
    /**
     * Controller of the latest start, kept so tests can move that screen through stop, restart and
     * destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Every test starts from an empty server, so the first user added gets the same id in each
        // test.
        StandInServer.reset();
        IabHelper.clearPurchasesForTest();
        // The ad test counts entries in these logs, so requests from earlier tests must not carry
        // over.
        TapsellPlus.requests.clear();
        Adivery.requests.clear();
    }

    /**
     * Adds a 25-year-old woman in Tehran with NaN coordinates (no known position) and returns her
     * server id; a null photo means she has none.
     */
    private static int user(String name, byte[] photo) {
        return StandInServer.addUser(null, name, "f", 25, "Tehran", Double.NaN, Double.NaN, 0, photo);
    }

    private MainActivity start(Intent intent) {
        // setup() runs create, start and resume, so the returned screen is already in front and
        // its first poll has been scheduled.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    private MainActivity start() {
        // An intent without extras, so the screen opens on its default first tab.
        return start(new Intent(Flow.app(), MainActivity.class));
    }

    private BottomNavigationView nav() {
        return activity.findViewById(R.id.nav_view);
    }

    private void showTab(int index) {
        // The tab is chosen by its menu position, so index 3 is the fourth item (messages)
        // whatever its id is.
        nav().setSelectedItemId(nav().getMenu().getItem(index).getItemId());
        until(() -> true);
    }

    private Fragment shownTab() {
        // The tab in view is the primary navigation fragment of the nav host's child manager, not
        // a fragment of the activity's own manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Ten seconds pass: the poll ticks and its answer is handled (the poll skips asks within 1 s of real time). */
    private void poll() {
        // The poll stores a new object in users_m when it handles an answer, so a change of
        // reference shows that a fresh answer arrived.
        Object before = activity.users_m;
        // Real time must pass, not looper time, because the poll's one-second guard uses the wall
        // clock.
        pause(1100);
        // Advancing the looper ten seconds makes the poll timer fire once.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        until(() -> activity.users_m != before);
    }

    /** Polls until the condition holds (an answer the server may still be working on). */
    private void pollUntil(java.util.function.BooleanSupplier condition) {
        // Checks before each poll, so a condition that already holds costs no poll.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Gives up on the sixth check: with i at 5 the assertion fails with "still waiting
            // after 5 polls".
            assertTrue("still waiting after " + i + " polls", i < 5);
            poll();
        }
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Busy-waits on the wall clock because the paused main looper does not move
        // System.currentTimeMillis.
        until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void tabsFollowTheGraphAndTheStartExtras() {
        int me = user("Sara", null);
        // Reza's like of Sara stays unread, which is what puts the dot on the messages tab.
        StandInServer.addLike(user("Reza", null), me);
        Flow.signIn(me);
        start();
        Class<?>[] tabs = {UserFragment.class, NavigateFragment.class, SearchFragment.class, MessagesFragment.class};
        // Notifications need the permission first; an unread like alone leaves a dot on the messages tab.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // users_l holding one entry shows the first poll answer, with the single like, has been
        // handled.
        until(() -> activity.users_l.length() == 1);
        BadgeDrawable badge = nav().getBadge(R.id.navigation_messages);
        assertTrue(badge.isVisible());
        // A badge without a number is a plain dot: a like adds no count.
        assertFalse(badge.hasNumber());

        // Back in front after a stop, the poll runs again: another user's message reaches the badge.
        controller.pause().stop().restart().start().resume();
        StandInServer.addMessage(user("Ali", null), me, "Hi", 0);
        // The count of 1 comes from Ali's single unread message; the like still adds nothing to
        // it.
        pollUntil(() -> badge.hasNumber() && badge.getNumber() == 1);

        assertEquals(UserFragment.class, shownTab().getClass());
        // Walks the tabs from the last back to the first, so every selection changes the tab,
        // including the return to index 0.
        for (int i = 3; i >= 0; i--) {
            showTab(i);
            assertEquals(tabs[i], shownTab().getClass());
        }

        // The "selected" extra picks a tab by position: 2 opens the third tab, SearchFragment.
        start(new Intent(Flow.app(), MainActivity.class).putExtra("selected", 2));
        assertEquals(SearchFragment.class, shownTab().getClass());

        // Without a stored user name the screen finishes itself as soon as it starts.
        prefs().edit().remove("MyUserName").commit();
        assertTrue(start().isFinishing());
    }

    @Test
    public void pollNotifiesEachUnreadOnceAndCancelsItWhenRead() throws Exception {
        // The poll only posts notifications once this permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int me = user("Sara", null), ali = user("Ali", Flow.jpeg(Color.BLUE)), reza = user("Reza", Flow.jpeg(Color.GREEN));
        // Sender 0 is the support account.
        StandInServer.addMessage(0, me, "Welcome", 0);
        StandInServer.addMessage(ali, me, "Hi", 0);
        StandInServer.addMessage(ali, me, "There?", 0);
        StandInServer.addLike(reza, me);
        Flow.signIn(me);
        start();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification ids are sender ids, so Ali's two messages share one notification, giving
        // three: support, Ali and Reza's like.
        until(() -> notifications.size() == 3);
        // Matches the "Messages (3)" title below: the three unread messages, with the like not
        // counted.
        assertEquals(3, nav().getBadge(R.id.navigation_messages).getNumber());

        Notification fromAli = notifications.getNotification(ali);
        assertEquals("mChannelId", fromAli.getChannelId());
        // A sender's notification shows only the latest message.
        assertEquals("There?", fromAli.extras.getString(Notification.EXTRA_TEXT));
        BitmapDrawable photo = (BitmapDrawable) fromAli.getLargeIcon().loadDrawable(activity);
        int pixel = photo.getBitmap().getPixel(20, 20);
        // Ali's photo is solid blue, so a strongly blue pixel at (20, 20) shows his photo became
        // the large icon.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        Notification fromSupport = notifications.getNotification(0);
        assertEquals(activity.getString(R.string.main_act_support), fromSupport.extras.getString(Notification.EXTRA_TITLE));
        BitmapDrawable supportIcon = (BitmapDrawable) activity.getDrawable(R.drawable.support_icon);
        // Support has no user photo; its notification uses the bundled support_icon bitmap.
        assertTrue(supportIcon.getBitmap().sameAs(((BitmapDrawable) fromSupport.getLargeIcon().loadDrawable(activity)).getBitmap()));
        Notification fromReza = notifications.getNotification(reza);
        assertEquals(activity.getString(R.string.main_act_liked_your_image), fromReza.extras.getString(Notification.EXTRA_TEXT));

        // Tapping opens that chat, or the messages tab for a like.
        Intent tapAli = shadowOf(fromAli.contentIntent).getSavedIntent();
        Intent tapReza = shadowOf(fromReza.contentIntent).getSavedIntent();
        // A like's tap intent carries selected2 as 0.
        assertEquals(0, tapReza.getIntExtra("selected2", -1));
        MainActivity first = activity;
        // Starting with Ali's tap intent opens the messages tab and then launches his chat at
        // once.
        start(tapAli);
        assertEquals(MessagesFragment.class, shownTab().getClass());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(ali), chat.getStringExtra("user2"));
        // Later steps act on the first screen, which still holds the notifications and runs the
        // poll.
        activity = first;

        // The messages tab: titles with the counts and the conversation list.
        showTab(3);
        // A poll refreshes the counts the tab titles show.
        poll();
        assertEquals("Messages (3)", MessagesFragment.tabs.getTabAt(0).getText().toString());
        assertEquals("Likes (1)", MessagesFragment.tabs.getTabAt(1).getText().toString());
        // Two conversations: support and Ali.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerViewMsgFrg1)).getAdapter().getItemCount());

        // Opening the likes page reads the likes: that notification goes.
        MessagesFragment.tabs.getTabAt(1).select();
        // Choosing the likes page marks the likes read on the server, and the next poll cancels
        // the like notification.
        pollUntil(() -> notifications.getNotification(reza) == null);
        // With nothing unread, the count is dropped from the title.
        assertEquals("Likes", MessagesFragment.tabs.getTabAt(1).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerViewMsgFrg2)).getAdapter().getItemCount());

        // Ali's chat is read elsewhere: his notification goes.
        AtomicBoolean joined = new AtomicBoolean();
        Socket socket = IO.socket("http://messenger.example:3000");
        // An answer on "messages" shows the server handled the join; the test waits for it before
        // closing.
        socket.on("messages", args -> joined.set(true));
        socket.connect();
        // Joining a chat as Sara with Ali marks his messages read on the server, as opening that
        // chat on another device would.
        socket.emit("join", String.valueOf(me), String.valueOf(ali));
        until(joined::get);
        socket.close();
        pollUntil(() -> notifications.getNotification(ali) == null);
        // Only Ali's notification goes; the support message stays unread.
        assertNotNull(notifications.getNotification(0));

        // A notification is shown once: only Ali's new message comes back after all are dismissed.
        NotificationManagerCompat.from(activity).cancelAll();
        StandInServer.addMessage(ali, me, "Hello again", 0);
        poll();
        until(() -> notifications.size() == 1);
        // The 700 ms real-time wait leaves room for a late repost, so the count of 1 below means
        // none came.
        pause(700);
        assertEquals(1, notifications.size());
        assertEquals("Hello again", notifications.getNotification(ali).extras.getString(Notification.EXTRA_TEXT));

        // An account the server no longer knows is signed out.
        prefs().edit().putString("MyUserName", "gone").commit();
        poll();
        assertNull(Globals.getMyUserName(activity));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsAndEditorOpenBeforeTheBasicInfoIsCached() {
        // Freshly signed in, the cached basic-info answer is still empty while the tabs below
        // open.
        Flow.signIn(user("Sara", null));
        Class<?>[] tabs = {NavigateFragment.class, SearchFragment.class, MessagesFragment.class};
        // Each start picks tab i directly, and none of these tabs may need the basic info before
        // it is cached.
        for (int i = 1; i <= 3; i++) {
            start(new Intent(Flow.app(), MainActivity.class).putExtra("selected", i));
            assertEquals(tabs[i - 1], shownTab().getClass());
        }
        assertFalse(Flow.open(EditProfileActivity.class, null).isFinishing());
        // The editor opening did not fill the cache either, so it never waited on that answer.
        assertFalse(Globals.isValidText(Globals.getUserFragResponse(activity)));
    }

    @Test
    public void locationIsStoredOrAskedFor() {
        Flow.signIn(user("Sara", null));
        // Marks the filter tutorial as seen, so only the location dialog appears on the discover
        // tab.
        prefs().edit().putBoolean("IsShowedTutorialFilter", true).commit();
        LocationManager locations = (LocationManager) Flow.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.123456789012);
        here.setLongitude(51.38904567123);
        // The network provider is on with a known last fix, so granting permission has a location
        // to store.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // Without the permission the discover tab asks; "don't show again" is kept.
        start();
        // The discover tab only asks once the basic info is cached.
        until(() -> Globals.isValidText(Globals.getUserFragResponse(activity)));
        showTab(1);
        Dialog asked = ShadowDialog.getLatestDialog();
        // An automatic ask shows the "don't show again" row.
        assertEquals(View.VISIBLE, asked.findViewById(R.id.chckbxprnt).getVisibility());
        asked.findViewById(R.id.dontshow_checkbox).performClick();
        asked.findViewById(R.id.cancel_btn).performClick();
        // The default of true means this false was written by the ask.
        assertFalse(prefs().getBoolean("AllowShowLocDld", true));
        start();
        showTab(1);
        // The dialog found here is the earlier one, already dismissed, so no new ask was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The location button asks again; confirming asks for the permission, and granting stores the location.
        activity.findViewById(R.id.location_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An ask from the location button hides the "don't show again" row.
        assertEquals(View.GONE, dialog.findViewById(R.id.chckbxprnt).getVisibility());
        dialog.findViewById(R.id.confirm_btn).performClick();
        String[] asks = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The screen asks for both location permissions with request code 86.
        assertEquals(86, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asks);
        // Robolectric does not answer permission requests by itself, so the test delivers the
        // result to the screen.
        activity.onRequestPermissionsResult(86, asks, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until(() -> true);
        assertEquals("51.38904567", prefs().getString("Longitude", null));
        // The stored strings are shortened forms of the two coordinates set above.
        assertEquals("35.123456789", prefs().getString("Latitude", null));

        // With the permission the network location is followed from the start.
        start();
        here.setLatitude(36.3);
        // simulateLocation hands the new fix to the listeners the screen registered at start.
        shadowOf(locations).simulateLocation(here);
        until(() -> "36.3".equals(prefs().getString("Latitude", null)));
        // until the screen is closed
        controller.pause().stop().destroy();
        // Destroying the screen must remove its location listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    private static int iconOf(ImageButton button) {
        // Identifies the button's icon by the resource id its drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void plansFollowTheBillingStandIn() {
        Flow.signIn(user("Sara", null));
        // A stored level of 1 with no recorded purchase must fall back to 0 once the startup
        // billing check runs.
        prefs().edit().putInt("Subscription", 1).commit();
        start();
        until(() -> Globals.getSubscription(activity) == 0);
        ImageButton plan = activity.findViewById(R.id.buysub_imgbtn);
        assertEquals(R.drawable.ic_outline_shopping_bag_24, iconOf(plan));

        // Buying from the plan picker needs the market app.
        plan.performClick();
        ViewGroup picker = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
        until(() -> picker.getChildCount() > 0);
        // The second entry in the plan titles array names the 30-day plan, and its card is found
        // by that title.
        String sub30 = activity.getResources().getStringArray(R.array.buyitemstitles)[1];
        View card = null;
        for (int i = 0; i < picker.getChildCount(); i++)
            if (sub30.equals(((TextView) picker.getChildAt(i).findViewById(R.id.title)).getText().toString())) card = picker.getChildAt(i);
        card.findViewById(R.id.btn).performClick();
        // With no market app installed, a buy only shows this toast.
        assertEquals(activity.getString(R.string.main_act_need_bazaar), ShadowToast.getTextOfLatestToast());

        // With the market the stand-in answers unpaid; only a recorded purchase succeeds, at its own level.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.farsitel.bazaar";
        shadowOf(activity.getPackageManager()).installPackage(market);
        card.findViewById(R.id.btn).performClick();
        // With the market installed but no purchase recorded, the purchase reports as unpaid and
        // the level stays 0.
        until(() -> activity.getString(R.string.main_act_pay_unsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Globals.getSubscription(activity));
        IabHelper.recordPurchaseForTest("sub30");
        card.findViewById(R.id.btn).performClick();
        until(() -> activity.getString(R.string.main_act_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        // The recorded sub30 purchase gives level 2 and switches the button to the verified icon.
        assertEquals(2, Globals.getSubscription(activity));
        assertEquals(R.drawable.ic_outline_verified_24, iconOf(plan));

        // A purchase is restored at its level at the next start.
        prefs().edit().putInt("Subscription", 0).commit();
        start();
        until(() -> Globals.getSubscription(activity) != 0);
        assertEquals(2, Globals.getSubscription(activity));
        assertEquals(R.drawable.ic_outline_verified_24, iconOf(activity.findViewById(R.id.buysub_imgbtn)));
    }

    @Test
    public void freeUsersAreOfferedAnAdThatStaysHiddenWithoutOne() {
        Flow.signIn(user("Sara", null));
        start();
        until(() -> true);
        // A free user gets exactly one ad request, from either provider.
        assertEquals(1, TapsellPlus.requests.size() + Adivery.requests.size());
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
        // No ad is ever delivered here, so both ad views stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_view).getVisibility());

        // At level 3 the new start makes no request: the logs are not cleared between starts, so
        // the total stays 1.
        prefs().edit().putInt("Subscription", 3).commit();
        start();
        assertEquals(1, TapsellPlus.requests.size() + Adivery.requests.size());
    }
}
