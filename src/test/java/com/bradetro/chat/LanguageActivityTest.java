/*
 * Tests the language picker: the choice sets the app locale, is saved under isLangSetted, and
 * without an "fw" extra leads on to LoginActivity. Opened with fw 1 the screen shows a close
 * button and only finishes, and a saved choice skips straight to login during setup.
 */
package com.bradetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    /**
     * Reads the saved-choice flag, false when never written.
     */
    private static boolean langSaved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).getBoolean("isLangSetted", false);
    }

    /**
     * Builds an intent carrying the "fw" extra that changes how the screen ends.
     */
    private static Intent fw(int fw) {
        return new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class).putExtra("fw", fw);
    }

    @Test
    public void pickingALanguageSetsLocaleSavesItAndOpensLogin() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        activity.findViewById(R.id.letsgo_btn).performClick();
        assertEquals(activity.getString(R.string.language_act_select_lang), ShadowToast.getTextOfLatestToast());
        // Without a selection only the toast shows: nothing is saved and nothing is started.
        assertTrue(!langSaved() && shadowOf(activity).getNextStartedActivity() == null);

        activity.findViewById(R.id.persian_lyt).performClick();
        // The last click wins, so Persian then English ends with "en".
        activity.findViewById(R.id.english_lyt).performClick();
        activity.findViewById(R.id.letsgo_btn).performClick();
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertTrue(langSaved());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void persianAndTheSettingsEntryOnlyClose() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, fw(1)).setup().get();
        // With fw 1 the close button is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close_btn).getVisibility());
        activity.findViewById(R.id.persian_lyt).performClick();
        activity.findViewById(R.id.letsgo_btn).performClick();
        assertEquals("fa", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // After choosing Persian the screen finishes without starting login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedChoiceGoesStraightToLogin() {
        // Stored before the activity is built, so setup itself starts login and finishes.
        RuntimeEnvironment.getApplication().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putBoolean("isLangSetted", true).commit();
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
