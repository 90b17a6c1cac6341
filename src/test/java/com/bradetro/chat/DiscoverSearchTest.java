/*
 * Drives the main screen's discover tab (a swipeable card stack) and search tab (a paged list)
 * against StandInServer. The tests check which users come back and in what order, how cards and
 * rows render, and what the filter dialogs save. Each test resets the server, adds users, signs
 * in, then calls start() to build MainActivity before selecting any tab. Helpers switch tabs
 * through the bottom navigation and wait through Flow.until, which idles the main looper while
 * real server threads answer. reload spots a new answer by the adapter instance changing;
 * awaitList spots it by the refresh spinner stopping.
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

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

@RunWith(StandInServerRunner.class)
public class DiscoverSearchTest {
    /**
     * NaN as both coordinates gives a user whose location the server does not know; in search such
     * a user shows an empty distance and sorts last.
     */
    private static final double NONE = Double.NaN;
    private MainActivity main;

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    /**
     * Signs in "Sara", whose location the server does not know: distances come from the coordinates the
     * app stored (when located) and sends.
     */
    private int signIn(boolean located) {
        // The signed-in user is registered with a mobile number and NaN coordinates, so any
        // distance can only come from the coordinates stored in preferences.
        int me = StandInServer.addUser("09120000001", "Sara", "f", 25, "Tehran", NONE, NONE, 0, null);
        Flow.signIn(me);
        // Coordinates are stored as strings; commit() writes them synchronously, so they are in
        // place before start() builds the activity.
        if (located) prefs().edit().putString("Latitude", "35.7").putString("Longitude", "51.4").commit();
        return me;
    }

    private static int user(String name, String gender, int age, String city, double lat, double lon, int idle, boolean photo) {
        // With a photo the user gets Flow.jpeg(0), a 40x40 red JPEG; without one, null.
        return StandInServer.addUser(null, name, gender, age, city, lat, lon, idle, photo ? Flow.jpeg(0) : null);
    }

    /** Starts the main screen and waits until its profile tab has cached the basic-info answer. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests begin only once this first answer is cached as valid text, so the tab requests
        // that follow start from a loaded main screen.
        until(() -> Globals.isValidText(Globals.getUserFragResponse(main)));
    }

    /** The fragment the bottom navigation shows. */
    private Fragment shown() {
        // Two levels deep: the activity's primary navigation fragment hosts the navigation, and
        // its child manager's primary fragment is the visible tab.
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private <T extends Fragment> T tab(int item, Class<T> fragment) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        // Waits for both the right fragment type and a created view, because selecting the item
        // only schedules the fragment transaction.
        until(() -> fragment.isInstance(shown()) && shown().getView() != null);
        return fragment.cast(shown());
    }

    private CardStackView discover() {
        CardStackView stack = tab(R.id.navigation_navigate, NavigateFragment.class).cardStackView;
        // The adapter is set only when the suggestions answer arrives, so a non-null adapter marks
        // the first load as done.
        until(() -> stack.getAdapter() != null);
        return stack;
    }

    /** Clicks the button and waits for the next suggestions answer; returns its names. */
    private static String reload(CardStackView stack, View button) {
        // Each answer installs a new adapter instance, so identity rather than content signals
        // that the reload finished; the names always come from the new adapter.
        RecyclerView.Adapter<?> old = stack.getAdapter();
        button.performClick();
        until(() -> stack.getAdapter() != old);
        return names(((CardStackAdapter) stack.getAdapter()).names);
    }

    private static String names(JSONArray names) {
        // Strips the quotes from JSONArray text, so ["Ali","Reza"] becomes [Ali,Reza], the form
        // the assertions use.
        return names.toString().replace("\"", "");
    }

    private static View top(CardStackView stack) {
        CardStackLayoutManager manager = (CardStackLayoutManager) stack.getLayoutManager();
        // The top card's view exists only after layout, so this polls until the layout manager can
        // find it.
        until(() -> manager.findViewByPosition(manager.getTopPosition()) != null);
        return manager.findViewByPosition(manager.getTopPosition());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int colour(ImageView view) {
        // Casts to ColorDrawable, so use it only while the image still holds its colour
        // placeholder.
        return ((ColorDrawable) view.getDrawable()).getColor();
    }

    /** Waits until the photo from the server replaces the colour placeholder. */
    private static void assertPhotoLoads(ImageView view) {
        // The placeholder is a ColorDrawable, so any other non-null drawable means the server's
        // photo has been set.
        until(() -> view.getDrawable() != null && !(view.getDrawable() instanceof ColorDrawable));
    }

    private void assertProfileOpened(int user2) {
        // getNextStartedActivity consumes the recorded intent, so each opened profile can be
        // checked once.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(user2), profile.getStringExtra("user2"));
    }

    private static void assertChecked(Dialog dialog, int... radios) {
        for (int id : radios) assertTrue(dialog.<RadioButton>findViewById(id).isChecked());
    }

    /** The user pulls the list down. */
    private SwipeRefreshLayout pull() {
        SwipeRefreshLayout refresh = main.findViewById(R.id.rfrsh_lyt);
        // Invokes the listener held in SwipeRefreshLayout's private mListener field directly, as a
        // pull gesture would, without touch events.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        return refresh;
    }

    /** The users who liked this user, as the server answers mlikes. */
    private static String likers(int user) throws Exception {
        // Returns the users array as JSON text, for example "[]", or "[7]" when only user 7 has
        // liked this user.
        return Flow.post("mlikes", "user", StandInServer.usernameOf(user), "nlimit", "0").getJSONArray("users").toString();
    }

    private SearchAdapter search() {
        tab(R.id.navigation_search, SearchFragment.class);
        return awaitList();
    }

    private SearchAdapter awaitList() {
        SwipeRefreshLayout refresh = main.findViewById(R.id.rfrsh_lyt);
        // A finished load is marked by the refresh spinner stopping; the adapter is read only
        // after that.
        until(() -> !refresh.isRefreshing());
        return (SearchAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Opens the search filter, clicks these radio buttons, saves and waits for the reloaded list. */
    private String searchFilter(int... radios) {
        main.findViewById(R.id.filter_btn).performClick();
        // The dialog the filter button just opened is the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : radios) dialog.findViewById(id).performClick();
        dialog.findViewById(R.id.save_btn).performClick();
        return names(awaitList().names);
    }

    @Test
    public void discoverShowsCardsAndSwipesAskForMoreWithLikesAndDislikes() throws Exception {
        // Located, so distances are measured from the stored 35.7, 51.4.
        int me = signIn(true);
        int ali = user("Ali", "m", 30, "Tehran", 35.7, 51.41, 0, true);
        int reza = user("Reza", "m", 40, "Karaj", 35.8, 51.0, 1000, false);
        start();
        CardStackView stack = discover();

        View card = top(stack);
        assertEquals("Ali, 30", text(card.findViewById(R.id.name_age_tv)));
        // 35.7, 51.41 is 0.01 degrees of longitude from the stored point; the card shows this as
        // 903 m, while larger distances below show in km.
        assertEquals("( 903 m )", text(card.findViewById(R.id.city_tv)));
        assertNotNull(card.<TextView>findViewById(R.id.name_age_tv).getCompoundDrawables()[0]);
        assertPhotoLoads(card.findViewById(R.id.cardstack_iv));
        card.findViewById(R.id.name_age_tv).performClick();
        assertProfileOpened(ali);

        // Liking removes the top card, yet likers(ali) is still empty below: the like reaches the
        // server only with the next suggestions request.
        card.findViewById(R.id.likeBtn).performClick();
        card = top(stack);
        assertEquals("Reza, 40", text(card.findViewById(R.id.name_age_tv)));
        // 35.8, 51.0 lies 37 km from the stored point.
        assertEquals("( 37 km )", text(card.findViewById(R.id.city_tv)));
        assertNull(card.<TextView>findViewById(R.id.name_age_tv).getCompoundDrawables()[0]);
        // No photo: the card keeps its colour, picked by user id.
        assertEquals(ContextCompat.getColor(main, R.color.pclr3), colour(card.findViewById(R.id.cardstack_iv)));
        assertEquals("[]", likers(ali));

        // The last card gone, the next suggestions are asked for with the like and the dislike.
        assertEquals("[]", reload(stack, card.findViewById(R.id.dislikeBtn)));
        // An empty answer shows nullTxt.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nullTxt).getVisibility());
        // The like now counts for the first card; the dislike added no liker to the second.
        assertEquals("[" + me + "]", likers(ali));
        assertEquals("[]", likers(reza));
    }

    @Test
    public void discoverFilterSavesGenderAgesAndDistanceAndReloads() {
        signIn(true);
        user("Ali", "m", 30, "Tehran", 35.7, 51.41, 0, false);
        user("Reza", "m", 40, "Karaj", 35.8, 51.0, 0, false);
        user("Mina", "f", 28, "Tehran", 35.705, 51.4, 0, false);
        user("Omid", "m", 55, "Tehran", 35.7225, 51.4, 0, false);
        start();
        CardStackView stack = discover();
        // Nearest first: 35.705 latitude is about 0.56 km away, then 903 m, about 2.5 km at
        // 35.7225, and 37 km.
        assertEquals("[Mina,Ali,Omid,Reza]", names(((CardStackAdapter) stack.getAdapter()).names));

        main.findViewById(R.id.filter_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Defaults: gender_rbtn0, an age label with the upper bound first (80 - 18), and 100 km.
        assertChecked(dialog, R.id.gender_rbtn0);
        assertEquals("Age range: 80 - 18", text(dialog.findViewById(R.id.agerange_txt)));
        assertEquals("100 km", text(dialog.findViewById(R.id.distance_txt)));
        // gender_rbtn1 leaves only the male users here.
        dialog.findViewById(R.id.gender_rbtn1).performClick();
        dialog.<RangeSlider>findViewById(R.id.age_slider).setValues(25f, 45f);
        dialog.<Slider>findViewById(R.id.distance_slider).setValue(10f);
        // The labels follow the sliders at once, before any save.
        assertEquals("Age range: 45 - 25", text(dialog.findViewById(R.id.agerange_txt)));
        assertEquals("10 km", text(dialog.findViewById(R.id.distance_txt)));
        // Mina is female, Omid 55 and Reza 37 km away.
        assertEquals("[Ali]", reload(stack, dialog.findViewById(R.id.save_btn)));

        main.findViewById(R.id.filter_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertChecked(dialog, R.id.gender_rbtn1);
        // Reopening restores the saved choices rather than the defaults.
        assertEquals("[25.0, 45.0]", dialog.<RangeSlider>findViewById(R.id.age_slider).getValues().toString());
        assertEquals("10 km", text(dialog.findViewById(R.id.distance_txt)));
        // gender_rbtn2 with 100 km leaves only the 28-year-old female; the saved 25-45 age range
        // still applies.
        dialog.findViewById(R.id.gender_rbtn2).performClick();
        dialog.<Slider>findViewById(R.id.distance_slider).setValue(100f);
        assertEquals("[Mina]", reload(stack, dialog.findViewById(R.id.save_btn)));
    }

    @Test
    public void newAccountFirstViewMarksTheFilterTip() {
        // Not located, so the card falls back to the city.
        signIn(false);
        user("Mina", "f", 28, "Shiraz", 29.6, 52.5, 0, false);
        // The new-account "tip" is only this: while the likes tip is unseen, the first view sets
        // IsShowedTutorialFilter and later views ask for location.
        prefs().edit().putBoolean("IsShowedTutorialLikes", true).commit();
        start();
        CardStackView stack = discover();
        // Without a location of mine the card shows the city.
        assertEquals("Shiraz", text(top(stack).findViewById(R.id.city_tv)));
        // With the likes tip already marked seen, the first view leaves IsShowedTutorialFilter
        // unset and opens no dialog.
        assertFalse(prefs().contains("IsShowedTutorialFilter"));
        assertNull(ShadowDialog.getLatestDialog());

        prefs().edit().putBoolean("IsShowedTutorialLikes", false).commit();
        // Leaving for the user tab and returning builds the discover view again, so the first-view
        // check runs once more.
        tab(R.id.navigation_user, UserFragment.class);
        discover();
        // Now the likes tip is unseen, and the flag is set, still with no dialog shown.
        assertTrue(prefs().getBoolean("IsShowedTutorialFilter", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchListsNearbyUsersFromTheStoredCoordinates() {
        signIn(true);
        int ali = user("Ali", "m", 30, "Tehran", 35.7, 51.41, 0, false);
        // 36.0, 51.4 is 33 km away, and idle 1000 gives the offline dot.
        user("Reza", "m", 40, "Karaj", 36.0, 51.4, 1000, false);
        // An empty city is dropped from the row text, which reads "Mina, 28".
        user("Mina", "f", 28, "", 35.7225, 51.4, 0, true);
        user("Omid", "m", 55, "Tehran", NONE, NONE, 0, false);
        start();
        SearchAdapter adapter = search();
        // Sorted by distance, and the user without a location comes last.
        assertEquals("[Ali,Mina,Reza,Omid]", names(adapter.names));

        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waits until the fourth row is bound, so every row below can be read.
        until(() -> list.findViewHolderForAdapterPosition(3) != null);
        String[][] rows = {{"Ali, 30, Tehran", "( 903 m )"}, {"Mina, 28", "( 2.5 km )"}, {"Reza, 40, Karaj", "( 33 km )"}, {"Omid, 55, Tehran", ""}};
        // Only the user with idle 1000 gets the offline dot.
        int[] dots = {R.drawable.online_circle, R.drawable.online_circle, R.drawable.offline_circle, R.drawable.online_circle};
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row.findViewById(R.id.rcyclr_tv)));
            assertEquals(rows[i][1], text(row.findViewById(R.id.rcyclr_distance)));
            assertEquals(dots[i], shadowOf(row.<ImageView>findViewById(R.id.onoff_iv).getDrawable()).getCreatedFromResId());
        }
        // Without a photo the first row keeps its colour placeholder, pclr102.
        assertEquals(ContextCompat.getColor(main, R.color.pclr102), colour(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcyclr_iv)));
        assertPhotoLoads(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rcyclr_iv));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertProfileOpened(ali);

        // A pull refreshes the list.
        user("Nima", "m", 33, "Tehran", 35.7, 51.4, 0, false);
        // The new user sits on the stored coordinates, distance zero, so the refreshed list starts
        // with him.
        pull();
        assertEquals("Nima", awaitList().names.optString(0));
    }

    @Test
    public void searchFilterSavesEachFilterAndReloads() {
        signIn(true);
        user("Ali", "m", 30, "Tehran", 35.7, 51.41, 0, true);
        user("Reza", "m", 40, "Karaj", 35.8, 51.0, 1000, false);
        user("Mina", "f", 28, "Tehran", 35.705, 51.4, 0, false);
        user("Omid", "m", 55, "Tehran", 35.7225, 51.4, 1000, true);
        start();
        assertEquals("[Mina,Ali,Omid,Reza]", names(search().names));

        main.findViewById(R.id.filter_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertChecked(dialog, R.id.city_rbtn0, R.id.gender_rbtn0, R.id.status_rbtn0, R.id.prof_rbtn0);
        dialog.<RangeSlider>findViewById(R.id.age_slider).setValues(29f, 60f);
        assertEquals("Age range: 60 - 29", text(dialog.findViewById(R.id.agerange_txt)));
        dialog.findViewById(R.id.save_btn).performClick();
        // Age 29-60 drops the 28-year-old.
        assertEquals("[Ali,Omid,Reza]", names(awaitList().names));

        // city_rbtn1 keeps the users in the signed-in user's city, Tehran, and is saved as "1".
        assertEquals("[Ali,Omid]", searchFilter(R.id.city_rbtn1));
        assertEquals("1", prefs().getString("SrchDfltCity", null));
        // status_rbtn1 keeps only idle 0 of those two.
        assertEquals("[Ali]", searchFilter(R.id.status_rbtn1));
        // Back to any city, status_rbtn2 keeps the users with idle 1000, saved as "offline".
        assertEquals("[Omid,Reza]", searchFilter(R.id.city_rbtn0, R.id.status_rbtn2));
        assertEquals("offline", prefs().getString("SrchDfltFilter", null));
        // prof_rbtn1 keeps the users with a photo.
        assertEquals("[Omid]", searchFilter(R.id.prof_rbtn1));
        // gender_rbtn2 finds no female aged 29-60, so the empty text shows.
        assertEquals("[]", searchFilter(R.id.gender_rbtn2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nullTxt).getVisibility());

        // The dialog shows what was saved; "any" everywhere brings everyone back.
        main.findViewById(R.id.filter_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertChecked(dialog, R.id.city_rbtn0, R.id.gender_rbtn2, R.id.status_rbtn2, R.id.prof_rbtn1);
        // Closing without saving still leaves a load to wait out before the next dialog opens.
        dialog.dismiss();
        awaitList();
        // The age range 29-60 is still saved, so the 28-year-old stays out.
        assertEquals("[Ali,Omid,Reza]", searchFilter(R.id.gender_rbtn0, R.id.status_rbtn0, R.id.prof_rbtn0));
    }

    @Test
    public void searchPagesByHundredAsTheListScrolls() {
        signIn(true);
        // Each user sits 0.001 degrees further north, so U0 is nearest and the list order is U0,
        // U1 and so on.
        for (int i = 0; i < 250; i++) user("U" + i, "m", 30, "Tehran", 35.7 + i * 0.001, 51.4, 1000, false);
        start();
        SearchAdapter adapter = search();
        // The first page holds 100 users.
        assertEquals(100, adapter.getItemCount());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Scrolling near the end of the loaded rows asks for the next hundred; at 198 the last 50
        // follow, making 250.
        list.scrollToPosition(98);
        until(() -> ((SearchAdapter) list.getAdapter()).getItemCount() == 200);
        assertEquals("U199", ((SearchAdapter) list.getAdapter()).names.optString(199));
        list.scrollToPosition(198);
        until(() -> ((SearchAdapter) list.getAdapter()).getItemCount() == 250);
    }

    @Test
    public void failedRequestsShowTheErrorToasts() {
        signIn(true);
        start();
        discover();
        // Delivers an error to the fragment's private suggestions request, as a failed network
        // call would.
        ReflectionHelpers.<Request<?>>getField(shown(), "stringRequestGetSuggests").deliverError(new VolleyError());
        assertEquals(main.getString(R.string.navigate_frg_error_try), ShadowToast.getTextOfLatestToast());

        search();
        SwipeRefreshLayout refresh = pull();
        // Fails the refresh started by pull(); the spinner must stop and the search error toast
        // show.
        ReflectionHelpers.<Request<?>>getField(shown(), "stringRequestGetNearbys").deliverError(new VolleyError());
        assertFalse(refresh.isRefreshing());
        assertEquals(main.getString(R.string.search_frg_error_try), ShadowToast.getTextOfLatestToast());
    }
}
