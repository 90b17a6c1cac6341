/*
 * Robolectric tests that drive the signed-in user's own profile screens against StandInServer: the
 * profile tab inside MainActivity, EditProfileActivity with its bottom sheets and photo slots, and
 * EditInfoActivity with its settings rows, sub-pages, logout and blocks list. setUp runs before
 * every test: it resets the server, creates and signs in one user, and seeds the saved basic-info
 * answer that the editor reads. The helpers find views in the latest dialog, tap settings rows by
 * their visible text, and read the next activity a screen started. `until` is used after each
 * action so that asynchronously delivered server answers and posted UI work land before anything
 * is asserted. Most checks compare what a screen shows with what the server's getbi answer holds
 * afterwards, which proves the edits reached the server and not only the UI.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.slider.Slider;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

/**
 * Native graphics mode makes Bitmap.compress and BitmapFactory do real encoding and decoding,
 * which the photo test needs when it checks the size and shape of the uploaded image.
 */
@RunWith(StandInServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnProfileTest {
    /**
     * The server's numeric id of the signed-in user; `user` is the matching username, which every
     * request sends as its "user" field.
     */
    private int me;
    private String user;

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps each test independent of users, blocks or queued answers left by
        // an earlier test.
        StandInServer.reset();
        // Arguments are phone, name, gender, age, city, two NaN coordinates, seconds since last
        // activity and one JPEG. That JPEG is why the gallery already holds one entry before any
        // upload, so a photo added in a test lands at index 1.
        me = StandInServer.addUser("09120000011", "Sara", "f", 25, "Tehran", Double.NaN, Double.NaN, 0, Flow.jpeg(0));
        user = StandInServer.usernameOf(me);
        // Signing in must come before the getbi post below, because prefs() must already hold the
        // session that the app's screens read.
        Flow.signIn(me);
        // The editor is reached from the own-profile tab, which has saved its basic-info answer by then.
        prefs().edit().putString("UserFragResponse", Flow.post("getbi", "user", user).toString()).commit();
    }

    /**
     * Reads a TextView's text under any root: a fragment's view, a list row or a window's decor
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A view of the dialog or bottom sheet shown last. */
    private static <T extends View> T sheet(int id) {
        // Reads from the most recent dialog only, so a sheet must be opened right before these
        // lookups; any dialog shown in between would be searched instead.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String sheetText(int id) {
        return ((TextView) sheet(id)).getText().toString();
    }

    /** Types into the sheet's field and taps its confirm button; the toast shown at once, if any. */
    private static String confirm(int field, String value) {
        // A field of 0 skips typing and only taps confirm, for sheets driven by sliders or to
        // submit a field left as it is.
        if (field != 0) ((EditText) sheet(field)).setText(value);
        // Clearing the toast record first means the return value is null when confirm shows no
        // toast synchronously, not a stale toast from an earlier step.
        ShadowToast.reset();
        sheet(R.id.confirm_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the settings row showing this text. */
    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches by content ignoring case, and only the first match is
        // clicked, so row labels must not appear earlier in the layout.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // A trivially true condition still pumps the main looper once, so work the click posted
        // (fragment transactions, dialogs) runs before the caller checks.
        until(() -> true);
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity, and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Activity activity) {
        // Throws a NullPointerException when nothing was started, which fails the test at the
        // point where a screen was expected.
        return started(activity).getComponent().getClassName();
    }

    private String basics(String... keys) throws Exception {
        // Each call asks the server afresh, so the result reflects only what was actually saved,
        // never a screen's cached copy.
        JSONObject basics = post("getbi", "user", user);
        StringBuilder out = new StringBuilder();
        // Joins the requested fields with "|" in the order given, e.g. ("name","gender") gives
        // "Mina|m". getString throws if the answer lacks a key. For "gallery" it yields the JSON
        // array text.
        for (String k : keys) out.append(out.length() == 0 ? "" : "|").append(basics.getString(k));
        return out.toString();
    }

    @Test
    public void profileTabShowsTheBasicsAndOpensItsScreens() throws Exception {
        // Filling the optional fields on the server first lets the tab show them, with height and
        // weight given their "cm" and "kg" units.
        post("editprofile", "user", user, "work", "Designer", "education", "Art school", "about", "Films", "height", "170", "weight", "60");
        // A second photo fills prof2_iv; with only two photos the third preview, prof3_ivp, stays
        // hidden.
        post("uploadimage", "user", user, "image", Base64.encodeToString(Flow.jpeg(Color.BLUE), Base64.DEFAULT));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child fragment of the nav host is the profile tab that MainActivity opens on.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                .getFragments().get(0).requireView();
        // Waits for both the getbi answer (the name line) and the second photo's image load,
        // because they arrive separately.
        until(() -> "Sara, 25, Tehran".equals(text(tab, R.id.name_age_city_tv)) && ((ImageView) tab.findViewById(R.id.prof2_iv)).getDrawable() != null);
        assertEquals("Designer|Art school|Films|170 cm|60 kg", text(tab, R.id.work_tv) + "|" + text(tab, R.id.education_tv) + "|"
                + text(tab, R.id.about_tv) + "|" + text(tab, R.id.height_tv) + "|" + text(tab, R.id.weight_tv));
        assertTrue(((ImageView) tab.findViewById(R.id.profile_iv)).getDrawable() != null);
        assertEquals(View.GONE, tab.findViewById(R.id.prof3_ivp).getVisibility());
        // The tab stores its raw getbi answer under UserFragResponse and the storage link under
        // GlobalStorageLink. Comparing both with the server's name, gallery and preurl shows the
        // saved copy matches the live one.
        JSONObject cached = new JSONObject(prefs().getString("UserFragResponse", "{}"));
        assertEquals(basics("name", "gallery", "preurl"), cached.getString("name") + "|" + cached.getString("gallery") + "|"
                + prefs().getString("GlobalStorageLink", null));

        // All three views must open the editor. screen() takes one intent per click, so each pass
        // checks that click's own start.
        for (int id : new int[]{R.id.editprof_btn, R.id.profile_iv, R.id.prof2_iv}) {
            tab.findViewById(id).performClick();
            assertEquals(EditProfileActivity.class.getName(), screen(main));
        }
        tab.findViewById(R.id.edit_info).performClick();
        assertEquals(EditInfoActivity.class.getName(), screen(main));
        tab.findViewById(R.id.edit_support).performClick();
        // The support row opens a chat whose user2 is "0", the id ProfileTest also opens as the
        // support profile.
        assertEquals("0", started(main).getStringExtra("user2"));
        // The plans open for a user without one; a subscriber is told their plan.
        tab.findViewById(R.id.buysub_imgbtn).performClick();
        // With no plan, the button shows a dialog holding the plan picker, whose adapter is
        // already set.
        assertTrue(((RecyclerView) sheet(R.id.picker)).getAdapter() != null && ShadowDialog.getLatestDialog().isShowing());
        // Subscription 2 is what buying "sub30" stores in ProfileTest, and here it maps to the
        // sub30 toast instead of the picker.
        prefs().edit().putInt("Subscription", 2).commit();
        tab.findViewById(R.id.buysub_imgbtn).performClick();
        assertEquals(main.getString(R.string.user_frg_type_sub30), ShadowToast.getTextOfLatestToast());

        // An answer that is not the server's leaves the saved basics on the tab.
        StandInServer.answerNext("getbi", "<html>Bad gateway</html>");
        // A fresh MainActivity sends its own getbi request, which receives the HTML answer queued
        // just above.
        Fragment again = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
        // Reads the tab's request through its private field name, so renaming that field breaks
        // this test.
        Request<?> asked = ReflectionHelpers.getField(again, "stringRequestGetBasicInfo");
        until(asked::hasHadResponseDelivered);
        // One more pump after delivery lets any UI update posted by the response handler run
        // before the name is read.
        until(() -> true);
        // The name line still shows the saved answer from setUp, so a non-JSON reply did not clear
        // the tab.
        assertEquals("Sara, 25, Tehran", text(again.requireView(), R.id.name_age_city_tv));
    }

    private EditProfileActivity editor() {
        EditProfileActivity activity = Flow.open(EditProfileActivity.class, null);
        // The mobile number is filled only once the editor's profile request has answered, so
        // callers get a loaded screen.
        until(() -> text(activity, R.id.mobile_tv).length() > 0);
        return activity;
    }

    @Test
    public void editorLoadsTheProfileAndEachSheetChecksAndSavesItsOwnFields() throws Exception {
        // With a second photo uploaded, the editor shows verifytv1 and hides verifytv0. The
        // gallery test later sees verifytv1 hidden again once only one photo is left.
        post("uploadimage", "user", user, "image", Base64.encodeToString(Flow.jpeg(Color.BLUE), Base64.DEFAULT));
        EditProfileActivity a = editor();
        assertEquals("09120000011", text(a, R.id.mobile_tv));
        assertEquals(View.GONE, a.findViewById(R.id.verifytv0).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.verifytv1).getVisibility());
        // No work has been saved yet, so the row shows its prompt text.
        assertEquals(a.getString(R.string.editprofile_act_write_work), text(a, R.id.work_tv));

        a.findViewById(R.id.personal_lyt).performClick();
        // The personal sheet opens pre-filled from the profile: name, city, the female radio
        // button and the age label followed by 25.
        assertEquals("Sara|Tehran|true|" + a.getString(R.string.bsh_personal_age) + "25", sheetText(R.id.name_edittext) + "|"
                + sheetText(R.id.city_edittext) + "|" + ((RadioButton) sheet(R.id.female_radiobtn)).isChecked()
                + "|" + sheetText(R.id.age_txt));
        // Each refused confirm leaves the sheet open, which is why the following confirm calls
        // keep reaching the same fields.
        assertEquals(a.getString(R.string.editprofile_act_correct_name), confirm(R.id.name_edittext, " S "));
        assertEquals(a.getString(R.string.editprofile_act_max_chars_100), confirm(R.id.name_edittext, "x".repeat(101)));
        ((EditText) sheet(R.id.name_edittext)).setText("Mina");
        assertEquals(a.getString(R.string.editprofile_act_max_chars_city_30), confirm(R.id.city_edittext, "x".repeat(31)));
        ((Slider) sheet(R.id.age_slider)).setValue(30);
        ((RadioButton) sheet(R.id.male_radiobtn)).setChecked(true);
        // All four personal fields are sent in one save; the wait below needs both the server's
        // success toast and the row's new text.
        confirm(R.id.city_edittext, "Shiraz");
        until(() -> a.getString(R.string.srvrmsg_num_2).equals(ShadowToast.getTextOfLatestToast()) && text(a, R.id.personal_tv).startsWith("Mina"));
        // Gender is stored as "m", and work is still empty, which gives the trailing "|".
        assertEquals("Mina|m|30|Shiraz|", basics("name", "gender", "age", "city", "work"));

        a.findViewById(R.id.work_lyt).performClick();
        // Confirming the work sheet with its field left empty is refused with the correct-work
        // toast.
        assertEquals(a.getString(R.string.editprofile_act_correct_work), confirm(0, null));
        assertEquals(a.getString(R.string.editprofile_act_max_chars_30), confirm(R.id.work_edittext, "x".repeat(31)));
        // The surrounding spaces are dropped: the row shows "Designer", and the basics check at
        // the end reads the same value.
        confirm(R.id.work_edittext, " Designer ");
        until(() -> "Designer".equals(text(a, R.id.work_tv)));

        a.findViewById(R.id.education_lyt).performClick();
        assertEquals(a.getString(R.string.editprofile_act_max_chars_30), confirm(R.id.education_edittext, "x".repeat(31)));
        confirm(R.id.education_edittext, "Art school");
        until(() -> "Art school".equals(text(a, R.id.education_tv)));

        // A forbidden word is named in its own toast before the field's.
        String bad = a.getResources().getStringArray(R.array.forbidden_words)[0];
        a.findViewById(R.id.about_lyt).performClick();
        // confirm returns only the latest toast, the field's own error. showedToast then proves
        // the forbidden-word toast appeared earlier in the same tap.
        assertEquals(a.getString(R.string.editprofile_act_correct_about), confirm(R.id.about_edittext, "I like " + bad));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.editprofile_act_not_allowed_use) + bad));
        // The about field allows 1000 characters; 1001 is refused with its own limit toast.
        assertEquals(a.getString(R.string.editprofile_act_max_chars_1000), confirm(R.id.about_edittext, "x".repeat(1001)));
        confirm(R.id.about_edittext, "I like films");
        until(() -> "I like films".equals(text(a, R.id.about_tv)));

        a.findViewById(R.id.appearance_lyt).performClick();
        ((Slider) sheet(R.id.height_slider)).setValue(181);
        // The height label updates while the slider moves, before anything is saved.
        assertEquals(a.getString(R.string.editprofile_act_height) + "181", sheetText(R.id.height_txt));
        // Only height was changed. The weight slider, left untouched, saves 70 for this user, who
        // never had a weight.
        confirm(0, null);
        until(() -> text(a, R.id.appearance_tv).contains("181"));
        assertEquals("Mina|Designer|Art school|I like films|181|70", basics("name", "work", "education", "about", "height", "weight"));
    }

    @Test
    public void anEmptySlotAddsACroppedTurnedScaledPhotoAndAFullSlotViewsOrRemovesIt() throws Exception {
        EditProfileActivity a = editor();
        // A noisy picture whose JPEG is over 1 MB, taken with the phone turned.
        int[] noise = new Random(1).ints(1500 * 1000).map(p -> p | 0xFF000000).toArray();
        File picked = new File(a.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(noise, 1500, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(picked.getPath());
        // ROTATE_270 makes the 1500x1000 picture upright only once turned, which gives a portrait
        // 2:3 shape that the size check below relies on.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();

        // An empty slot asks for permissions before it opens the picker.
        a.findViewById(R.id.image3).performClick();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Only the second requested permission is granted and reported back, so the picker
        // starting next shows that this one permission is enough.
        shadowOf(a.getApplication()).grantPermissions(asked[1]);
        a.onRequestPermissionsResult(125, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Returning the file as the picker's result makes the editor start UCrop on it, as the
        // next assertion checks.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen runs for real; its result code and intent are then handed back to the
        // editor as if the user had accepted.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // srvrmsg_num_3 is the upload's success toast, and verifytv1 appears because a second
        // photo now exists.
        until(() -> a.getString(R.string.srvrmsg_num_3).equals(ShadowToast.getTextOfLatestToast())
                && a.findViewById(R.id.verifytv1).getVisibility() == View.VISIBLE);
        // Index 0 is the setUp photo, so the new upload's file name is at index 1.
        String added = new JSONArray(basics("gallery")).getString(1);
        try (InputStream in = new URL("http://storage.example/app/images/" + added).openStream()) {
            Bitmap up = BitmapFactory.decodeStream(in);
            // Height under 1500 proves the image was scaled down, and width*3 close to height*2
            // proves it was turned to portrait. For example, 800x1200 gives 2400 on both sides;
            // the 20-pixel slack absorbs rounding.
            assertTrue(up.getWidth() + "x" + up.getHeight(), up.getHeight() < 1500 && Math.abs(up.getWidth() * 3 - up.getHeight() * 2) < 20);
        }

        // A failed crop or upload shows its toast.
        shadowOf(a).receiveResult(crop, UCrop.RESULT_ERROR, new Intent());
        assertEquals(a.getString(R.string.editprofile_act_err_try), ShadowToast.getTextOfLatestToast());
        // Delivering a network error straight to the editor's last upload request, reached through
        // its private field, gives the connection-error toast.
        ReflectionHelpers.<Request<?>>getField(a, "stringRequestUpload").deliverError(new VolleyError());
        assertEquals(a.getString(R.string.editprofile_act_connect_error), ShadowToast.getTextOfLatestToast());
        // A non-JSON upload answer also gives the try-again toast, and the dialog shown during the
        // upload is dismissed.
        StandInServer.answerNext("uploadimage", "<html>Bad gateway</html>");
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        until(() -> a.getString(R.string.editprofile_act_err_try).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A photo's dialog: View opens the full-screen gallery at that photo, Remove deletes it.
        a.findViewById(R.id.image1).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of a full slot's dialog is View. The pump below lets the gallery fragment attach.
        items.performItemClick(items.getChildAt(0), 0, 0);
        until(() -> true);
        View gallery = a.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery_host).requireView();
        // Slot image1 opens the pager at item 1, the same position the photo has in the gallery.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.view_pager)).getCurrentItem());
        gallery.findViewById(R.id.close_btn).performClick();
        until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery_host) == null);

        a.findViewById(R.id.image0).performClick();
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is Remove. Here it removes the setUp photo in slot 0.
        items.performItemClick(items.getChildAt(1), 1, 1);
        until(() -> a.getString(R.string.srvrmsg_num_4).equals(ShadowToast.getTextOfLatestToast())
                && a.findViewById(R.id.verifytv1).getVisibility() == View.GONE);
        // Only the photo uploaded in this test is left, so removal deleted the right entry on the
        // server.
        assertEquals("[\"" + added + "\"]", basics("gallery"));
    }

    @Test
    public void aRefusedAccountIsSignedOutByTheEditorAndTheBlocksList() {
        // "nobody" is a username the server has no user for, so its requests are refused and the
        // screens must sign out.
        prefs().edit().putString("MyUserName", "nobody").commit();
        EditProfileActivity editor = Flow.open(EditProfileActivity.class, null);
        // Signing out clears the saved username, and LoginActivity is started next.
        until(() -> Globals.getMyUserName(editor) == null);
        assertEquals(LoginActivity.class.getName(), screen(editor));
        // The username is set again because the editor's sign-out cleared it.
        prefs().edit().putString("MyUserName", "nobody").commit();
        EditInfoActivity settings = Flow.open(EditInfoActivity.class, null);
        tap(settings, "Blocked users");
        until(() -> Globals.getMyUserName(settings) == null);
        assertEquals(LoginActivity.class.getName(), screen(settings));
    }

    @Test
    public void settingsPagesOpenAndClose() {
        EditInfoActivity a = Flow.open(EditInfoActivity.class, null);
        // rows[i] opens pages[i] in the same host, so the two arrays must stay in the same order.
        String[] rows = {"Rules of use", "How to use", "Frequently asked questions", "Privacy policy", "About"};
        Class<?>[] pages = {RulesFragment.class, HtuFragment.class, FaqFragment.class, PrivacyFragment.class, AboutFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tap(a, rows[i]);
            Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.fragment_rules_host);
            assertEquals(pages[i], page.getClass());
            // Index 4 is About, the only page with a version line and an email button.
            if (i == 4) {
                assertEquals(a.getString(R.string.about_frg_app_version) + "1.0", text(page.requireView(), R.id.version_tv));
                page.requireView().findViewById(R.id.sendemail_btn).performClick();
                assertEquals("mailto:info@app.example", started(a).getDataString());
                // A device with no email app says so.
                shadowOf(a.getApplication()).checkActivities(true);
                page.requireView().findViewById(R.id.sendemail_btn).performClick();
                assertEquals(a.getString(R.string.about_frg_no_email_app), ShadowToast.getTextOfLatestToast());
            }
            page.requireView().findViewById(R.id.close_btn).performClick();
            // Closing must remove the page before the next row is tapped, because each pass looks
            // up whatever fragment sits in the same host.
            until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_rules_host) == null);
        }
    }

    @Test
    public void settingsRowsStartTheirScreensAndIntents() throws Exception {
        EditInfoActivity a = Flow.open(EditInfoActivity.class, null);
        tap(a, "Language");
        // Language starts its screen with an int extra "fw" of 1; 0 is the default read when the
        // extra is missing.
        assertEquals(1, started(a).getIntExtra("fw", 0));
        tap(a, "Support");
        assertEquals("0", started(a).getStringExtra("user2"));
        tap(a, "Invite friends");
        // Invite starts a chooser whose EXTRA_INTENT carries the actual share intent, and its text
        // begins with the pre-share string.
        Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.editinfo_act_preshare_txt)));

        // Rate: as on a device, an intent no activity takes fails; the market app takes it once installed.
        shadowOf(a.getApplication()).checkActivities(true);
        tap(a, "Rate the app");
        assertEquals(a.getString(R.string.editinfo_act_need_bazaar), ShadowToast.getTextOfLatestToast());
        // Registers an activity of the market app's package that handles ACTION_EDIT with the
        // "bazaar" scheme, so the second tap resolves and is started.
        ComponentName market = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("bazaar");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(market, filter);
        tap(a, "Rate the app");
        assertEquals("bazaar://details?id=com.bradetro.chat", started(a).getDataString());

        // Day and night: dark until chosen; light is saved and applied.
        tap(a, "Day and night mode");
        // With no saved choice, the third option (dark) is checked.
        assertTrue(((RadioButton) sheet(R.id.daynight_rbtn2)).isChecked());
        ((RadioButton) sheet(R.id.daynight_rbtn0)).setChecked(true);
        sheet(R.id.save_btn).performClick();
        // The default passed here is 1, so reading 0 proves the light choice was actually written.
        assertEquals(0, prefs().getInt("daynightmode", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void logoutAsksThenSignsOut() {
        EditInfoActivity a = Flow.open(EditInfoActivity.class, null);
        tap(a, "Log out");
        // On a phone-sized screen the dialog is wide enough for its buttons to show.
        assertTrue(sheet(R.id.cancel_btn).getHeight() > 0 && sheet(R.id.confirm_btn).getHeight() > 0);
        sheet(R.id.cancel_btn).performClick();
        // Cancel keeps the session, so the username is unchanged.
        assertEquals(user, Globals.getMyUserName(a));
        tap(a, "Log out");
        sheet(R.id.confirm_btn).performClick();
        assertNull(Globals.getMyUserName(a));
        Intent login = started(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK removes the signed-in screens from the back stack, so Back from login cannot
        // return to them.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void blockedUsersAreUnblockedUntilTheListIsEmpty() {
        int reza = StandInServer.addUser(null, "Reza", "m", 31, "Shiraz", Double.NaN, Double.NaN, 0, null);
        int ali = StandInServer.addUser(null, "Ali", "m", 28, "Tabriz", Double.NaN, Double.NaN, 0, null);
        // The signed-in user blocks two users, and one of them also blocks back; that reverse
        // block does not hide the row, since two rows are expected.
        StandInServer.block(me, reza);
        StandInServer.block(me, ali);
        StandInServer.block(ali, me);
        EditInfoActivity a = Flow.open(EditInfoActivity.class, null);
        tap(a, "Blocked users");
        View blocks = a.getSupportFragmentManager().findFragmentById(R.id.fragment_blocks_host).requireView();
        RecyclerView list = blocks.findViewById(R.id.recyclerView);
        until(() -> list.getChildCount() == 2);
        // Each row reads "name | age | city", in the order the blocks were made.
        assertEquals("Reza | 31 | Shiraz", text(list.getChildAt(0), R.id.rcyclr_tv));
        list.getChildAt(0).findViewById(R.id.rcyclr_btn).performClick();
        // srvrmsg_num_6 is the unblock success toast. The first row is removed and the remaining
        // one moves to position 0.
        until(() -> a.getString(R.string.srvrmsg_num_6).equals(ShadowToast.getTextOfLatestToast())
                && list.getChildCount() == 1 && text(list.getChildAt(0), R.id.rcyclr_tv).startsWith("Ali"));
        list.getChildAt(0).findViewById(R.id.rcyclr_btn).performClick();
        // After the last unblock the list is empty and nullTxt appears in its place.
        until(() -> list.getChildCount() == 0 && blocks.findViewById(R.id.nullTxt).getVisibility() == View.VISIBLE);
        blocks.findViewById(R.id.close_btn).performClick();
        until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_blocks_host) == null);
    }
}
