/*
 * Exercises the messages tab of MainActivity and the premium-likes screen MLikesActivity against
 * StandInServer. Tests seed conversations and likes, open the tab through the bottom navigation,
 * then wait until a RecyclerView has the expected row count with no pending adapter updates or
 * layout, because a row can only be read once it is laid out. Rows are read through text, which
 * joins TextViews with "|", and through dot, nameColor and placeholder. A pull calls the refresh
 * listener directly after a one-second real-time pause. The plan tests drive the
 * DiscreteScrollView picker and record purchases through IabHelper.
 */
package com.bradetro.chat;

import static com.bradetro.chat.Flow.post;
import static com.bradetro.chat.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradetro.chat.util.IabHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

@RunWith(StandInServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {
    /**
     * The main screen from the latest openTab or direct build; started reads launches from its
     * application.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Every test starts from an empty server, so users are numbered from the start in each
        // test.
        StandInServer.reset();
        IabHelper.clearPurchasesForTest();
    }

    private static int user(String name, byte[] photo) {
        // Adds a 30-year-old man in Tehran with NaN coordinates and returns his id; a null photo
        // means none.
        return StandInServer.addUser(null, name, "m", 30, "Tehran", Double.NaN, Double.NaN, 0, photo);
    }

    /** Signs in and opens the messages tab from the main screen's bottom navigation. */
    private void openTab(int me) {
        Flow.signIn(me);
        // Builds the main screen already resumed, so its first poll is on its way.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pause(1100); // a user takes a moment (the main screen's first poll skips asks within 1 s of it)
        // Drops launches made at startup, so started() later returns only launches caused by the
        // test's own clicks.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_messages);
        until(() -> true);
    }

    /** The list once it has these many rows, laid out. */
    private static RecyclerView list(android.app.Activity screen, int id, int rows) {
        // Waits both for the view to exist, since the tab inflates its pages later, and for it to
        // settle at the row count.
        until(() -> screen.findViewById(id) != null && settled(screen.findViewById(id), rows));
        return screen.findViewById(id);
    }

    private static boolean settled(RecyclerView list, int rows) {
        // Settled means the adapter has exactly rows items and the layout is complete, so view
        // holders exist for visible positions.
        return list.getAdapter().getItemCount() == rows && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested();
    }

    private static View row(RecyclerView list, int position) {
        // A position without a laid-out holder has none, so callers wait through list or settled
        // before reading a row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int... ids) {
        // Joins the texts of the given views in order: a row showing Reza and Hello gives
        // "Reza|Hello".
        return Arrays.stream(ids).mapToObj(id -> ((TextView) row.findViewById(id)).getText().toString()).collect(Collectors.joining("|"));
    }

    private static Drawable dot(View row) {
        // The online dot is the start-side compound drawable of the name view; null means no dot.
        return ((TextView) row.findViewById(R.id.rcyclr_tv1)).getCompoundDrawables()[0];
    }

    private static int nameColor(View row) {
        return ((TextView) row.findViewById(R.id.rcyclr_tv1)).getCurrentTextColor();
    }

    /** The colour a row without a photo shows in the photo's place. */
    private static int placeholder(View row) {
        ImageView photo = row.findViewById(R.id.rcyclr_iv);
        // Waits for a ColorDrawable, since the photo view only takes the placeholder after the row
        // is bound.
        until(() -> photo.getDrawable() instanceof ColorDrawable);
        return ((ColorDrawable) photo.getDrawable()).getColor();
    }

    /** What a pull on the list does. */
    private static void pull(SwipeRefreshLayout layout) {
        pause(1100); // the poll skips asks within 1 s of the last one
        // Reads the layout's private listener field and calls it, doing what a finished swipe
        // gesture would without simulating touch.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Waits on the wall clock because the poll's one-second guard uses real time, not looper
        // time.
        until(() -> System.currentTimeMillis() > end);
    }

    private Intent started() {
        // Reads launches from the application, so starts made from any screen or dialog show up.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void conversationsShowEachChatAndOpenIt() {
        int me = user("Sara", null), reza = user("Reza", null);
        // Sara's message to Reza is made, then 20 minutes pass, so that row shows "20 minutes ago"
        // and Reza is no longer recently active.
        StandInServer.addMessage(me, reza, "Hello", 0);
        StandInServer.passTime(20 * 60);
        // Ali is created after the time jump, so he counts as recently active and gets a dot.
        int ali = user("Ali", Flow.jpeg(Color.BLUE));
        StandInServer.addMessage(ali, me, "Hi", 0);
        StandInServer.addMessage(0, me, "Welcome", 0);
        openTab(me);
        RecyclerView list = list(activity, R.id.recyclerViewMsgFrg1, 3);

        // Support first, with its own photo and an online dot although it was not active lately.
        View support = row(list, 0), fromAli = row(list, 1), toReza = row(list, 2);
        int[] texts = {R.id.rcyclr_tv1, R.id.rcyclr_tv2, R.id.rcyclr_tv3, R.id.rcyclr_tvunread};
        // Each row reads name|last message|time|unread count; support comes first even though it
        // wrote after Ali.
        assertEquals("Support|Welcome|Just now|1", text(support, texts));
        assertNotNull(dot(support));
        assertEquals("Ali|Hi|Just now|1", text(fromAli, texts));
        assertEquals(View.VISIBLE, fromAli.findViewById(R.id.rcyclr_tvunread).getVisibility());
        assertNotNull(dot(fromAli));
        // Sara wrote the last message to Reza, so nothing is unread and the count view is hidden.
        assertEquals("Reza|Hello|20 minutes ago|0", text(toReza, texts));
        assertEquals(View.INVISIBLE, toReza.findViewById(R.id.rcyclr_tvunread).getVisibility());
        assertNull(dot(toReza));
        ImageView photo = fromAli.findViewById(R.id.rcyclr_iv), supportPhoto = support.findViewById(R.id.rcyclr_iv);
        until(() -> photo.getDrawable() instanceof BitmapDrawable && supportPhoto.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(20, 20);
        // Ali's photo is solid blue, so a strongly blue pixel shows his photo was loaded into the
        // row.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        // Reza (user 2) has no photo: his row shows his colour.
        assertEquals(activity.getColor(R.color.pclr2), placeholder(toReza));

        // A row click opens the chat with that user, passing his id as user2.
        fromAli.performClick();
        Intent chat = started();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(ali), chat.getStringExtra("user2"));

        // A pull shows a new conversation.
        StandInServer.addMessage(user("Omid", null), me, "Salam", 0);
        // The pull asks the server again and adds Omid's new conversation.
        pull(activity.findViewById(R.id.rfrsh_lytMsgFrg1));
        until(() -> settled(list, 4));
        // The newest conversation takes row 1, under support, which stays first.
        assertEquals("Omid", text(row(list, 1), R.id.rcyclr_tv1));

        // Another tab leaves none of the tab's pages behind; back on it, it shows its list again.
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        nav.setSelectedItemId(nav.getMenu().getItem(0).getItemId());
        until(() -> true);
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Leaving the tab removes its pages, so only the nav host remains in the activity's
        // manager.
        assertEquals(List.of(host), activity.getSupportFragmentManager().getFragments());
        nav.setSelectedItemId(R.id.navigation_messages);
        // Back on the tab, the list is rebuilt and still shows the four conversations.
        assertEquals("Omid", text(row(list(activity, R.id.recyclerViewMsgFrg1, 4), 1), R.id.rcyclr_tv1));
    }

    @Test
    public void likesTabShowsLikesMarksThemReadAndOpensChatOrProfile() throws Exception {
        int me = user("Sara", null), ali = user("Ali", null);
        StandInServer.addLike(ali, me);
        // Two days and a minute pass, so Ali's like reads "2 days ago" and Ali is not recently
        // active.
        StandInServer.passTime(2 * 86400 + 60);
        int reza = user("Reza", null);
        StandInServer.addLike(reza, me);
        openTab(me);
        // The empty text on the conversations page shows the tab has loaded, with no messages.
        until(() -> activity.findViewById(R.id.nullTxtMsgFrg1).getVisibility() == View.VISIBLE);
        // Both likes are still unread on the server before the likes page is opened.
        assertEquals("[0,0]", post("msgslikes", "user", Globals.getMyUserName(activity)).getJSONArray("isreads_l").toString());

        // Opening the tab tells the server the likes were seen, and the list shows them read.
        pause(1100);
        MessagesFragment.tabs.getTabAt(1).select();
        RecyclerView likes = list(activity, R.id.recyclerViewMsgFrg2, 2);
        // The new marker on row 0 going hidden shows the list was reloaded with the likes read.
        until(() -> settled(likes, 2) && row(likes, 0).findViewById(R.id.new_tv).getVisibility() == View.INVISIBLE);
        assertEquals("[1,1]", post("msgslikes", "user", Globals.getMyUserName(activity)).getJSONArray("isreads_l").toString());
        View fromReza = row(likes, 0), fromAli = row(likes, 1);
        // Likes are listed newest first.
        assertEquals("Reza liked your profile|Just now", text(fromReza, R.id.rcyclr_tv1, R.id.rcyclr_tv2));
        assertNotNull(dot(fromReza));
        assertEquals("Ali liked your profile|2 days ago", text(fromAli, R.id.rcyclr_tv1, R.id.rcyclr_tv2));
        assertNull(dot(fromAli));
        assertEquals(activity.getColor(R.color.GlobalMsgColor), nameColor(fromAli));
        // Ali is again the second user created and shows the same pclr2 placeholder as Reza did in
        // the test above.
        assertEquals(activity.getColor(R.color.pclr2), placeholder(fromAli));

        // A new like, pulled in, shows unread.
        StandInServer.addLike(user("Omid", null), me);
        // Omid's like is new and unread, so the pull adds it as row 0 and Ali moves to row 2.
        pull(activity.findViewById(R.id.rfrsh_lytMsgFrg2));
        until(() -> settled(likes, 3));
        View fromOmid = row(likes, 0);
        fromAli = row(likes, 2);
        assertEquals(View.VISIBLE, fromOmid.findViewById(R.id.new_tv).getVisibility());
        // An unread like shows its marker and uses the title colour for the name.
        assertEquals(activity.getColor(R.color.GlobalTiltleColor), nameColor(fromOmid));

        // The row opens the chat, the photo the profile.
        fromAli.performClick();
        assertEquals(NewChatActivity.class.getName(), started().getComponent().getClassName());
        // The photo opens that user's profile, while the row itself opens the chat.
        fromAli.findViewById(R.id.rcyclr_iv).performClick();
        Intent profile = started();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(ali), profile.getStringExtra("user2"));
    }

    @Test
    public void premiumLikesOpenWithAPlanAndPageByHundred() {
        // Sara has coordinates so the screen can show distances to likers that have them.
        int me = StandInServer.addUser(null, "Sara", "f", 25, "Tehran", 35.70, 51.40, 0, null);
        // 149 likers without coordinates plus Near make 150 likes, more than one page of 100.
        for (int i = 0; i < 149; i++) StandInServer.addLike(user("U" + i, null), me);
        // Near lies 0.01 degrees of latitude north of Sara on the same longitude, about 1.1 km,
        // which is what his row shows.
        int near = StandInServer.addUser(null, "Near", "m", 31, "Tehran", 35.71, 51.40, 0, null);
        StandInServer.addLike(near, me);
        // The recorded sub30 purchase makes the startup check set level 2, which lets the
        // premium-likes button open the list.
        IabHelper.recordPurchaseForTest("sub30");
        openTab(me);
        until(() -> Globals.getSubscription(activity) == 2);
        activity.findViewById(R.id.mlikes_btn).performClick();
        // Builds the screen from the intent the button launched.
        MLikesActivity screen = Robolectric.buildActivity(MLikesActivity.class, started()).setup().get();

        RecyclerView grid = list(screen, R.id.recyclerView, 100);
        // Near liked last, so he is first, and he is the only one with a distance.
        assertEquals("Near, 31, Tehran|( 1.1 km )", text(row(grid, 0), R.id.rcyclr_tv, R.id.rcyclr_distance));
        grid.scrollToPosition(98);
        // Scrolling near the end of the first page loads the remaining 50.
        until(() -> settled(grid, 150));
        SwipeRefreshLayout refresh = screen.findViewById(R.id.rfrsh_lyt);
        pull(refresh);
        // A pull shows the refresh spinner until its answer is handled.
        assertTrue(refresh.isRefreshing());
        until(() -> !refresh.isRefreshing());
        // After a pull the list holds the 150 likes once; nothing is added twice.
        assertEquals(150, grid.getAdapter().getItemCount());

        grid.scrollToPosition(0);
        until(() -> settled(grid, 150));
        // A tile click opens the liker's profile, with Near's id as user2.
        row(grid, 0).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(near), profile.getStringExtra("user2"));
    }

    @Test
    public void premiumLikesShowTheEmptyTextAndSignOutARefusedAccount() {
        Flow.signIn(user("Sara", null));
        MLikesActivity empty = Flow.open(MLikesActivity.class, null);
        // With no likes the screen shows its empty text.
        until(() -> empty.findViewById(R.id.nullTxt).getVisibility() == View.VISIBLE);

        Flow.prefs().edit().putString("MyUserName", "deleted").commit();
        MLikesActivity refused = Flow.open(MLikesActivity.class, null);
        // An unknown user name makes the screen clear the sign-in and open LoginActivity.
        until(() -> Globals.getMyUserName(refused) == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    /** The plan in the picker's centre once its move is over. */
    private static View plan(DiscreteScrollView picker) {
        // One second of looper time lets the picker's scroll animation finish before the centre
        // item is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The centre plan is the view holder at the picker's current item.
        return picker.findViewHolderForAdapterPosition(picker.getCurrentItem()).itemView;
    }

    private static void assertPlan(String title, String starts, String price, View plan) {
        assertEquals(title + "|" + starts + "|" + price, text(plan, R.id.title, R.id.tv2, R.id.price));
    }

    private static void installBazaar() {
        // The market app's package name, which the purchase path looks for before buying.
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(Flow.app().getPackageManager()).installPackage(bazaar);
    }

    @Test
    public void planPickerShowsThePlansAndBuysThroughTheBillingStandIn() {
        openTab(user("Sara", null));
        // Without a plan, the premium-likes button shows a dialog instead of launching anything.
        activity.findViewById(R.id.mlikes_btn).performClick();
        Dialog needBuy = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.need_buy_mlikes), ((TextView) needBuy.findViewById(R.id.dialog_tv)).getText().toString());
        assertNull(started());
        // Confirming closes that dialog and opens the plan picker.
        needBuy.findViewById(R.id.confirm_btn).performClick();
        assertFalse(needBuy.isShowing());

        // The picker opens on the middle plan; the arrows move one plan and wrap around.
        DiscreteScrollView picker = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
        assertPlan("30-day plan", "Start chats with 5 new people", "$4.99", plan(picker));
        // The start arrow moves back one plan: from the 30-day plan to the 7-day plan, and from
        // there it wraps to the 90-day plan.
        plan(picker).findViewById(R.id.startarrow).performClick();
        assertPlan("7-day plan", "Start chats with 3 new people", "$1.99", plan(picker));
        plan(picker).findViewById(R.id.startarrow).performClick();
        assertPlan("90-day plan", "Start chats with 7 new people", "$9.99", plan(picker));
        // The end arrow moves forward, wrapping from the 90-day plan back to the 7-day plan.
        plan(picker).findViewById(R.id.endarrow).performClick();
        View week = plan(picker);
        assertEquals("7-day plan", text(week, R.id.title));

        installBazaar();
        // With the market installed but no purchase recorded, the buy reports as unpaid and the
        // level stays 0.
        week.findViewById(R.id.btn).performClick();
        until(() -> activity.getString(R.string.main_act_pay_unsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Globals.getSubscription(activity));

        // Only a purchase the test records goes through; the 7-day plan is sub7, level 1, and opens the list.
        IabHelper.recordPurchaseForTest("sub7");
        week.findViewById(R.id.btn).performClick();
        until(() -> Globals.getSubscription(activity) == 1);
        assertEquals(activity.getString(R.string.main_act_pay_success), ShadowToast.getTextOfLatestToast());
        // With level 1 the same button now launches MLikesActivity.
        activity.findViewById(R.id.mlikes_btn).performClick();
        assertEquals(MLikesActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void ownAndProfilePickersMoveWithTheirArrows() {
        int me = user("Sara", null), ali = user("Ali", null);
        Flow.signIn(me);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> activity.findViewById(R.id.buysub_imgbtn) != null);
        // The main screen's plan button opens the same picker, also starting on the middle plan.
        activity.findViewById(R.id.buysub_imgbtn).performClick();
        DiscreteScrollView picker = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
        plan(picker).findViewById(R.id.startarrow).performClick();
        assertPlan("7-day plan", "Start chats with 3 new people", "$1.99", plan(picker));

        ProfileActivity profile = Flow.open(ProfileActivity.class, String.valueOf(ali));
        // Messaging someone without a plan first shows a dialog, and confirming it opens the
        // picker.
        profile.findViewById(R.id.send_msg_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        picker = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
        // From the middle plan, the end arrow moves to the 90-day plan.
        plan(picker).findViewById(R.id.endarrow).performClick();
        assertPlan("90-day plan", "Start chats with 7 new people", "$9.99", plan(picker));
    }
}
