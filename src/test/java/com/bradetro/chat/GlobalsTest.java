/*
 * Checks application startup: the emoji manager is installed, TapsellPlus GDPR consent is true,
 * and the default night mode follows the "daynightmode" preference. Each preference write is
 * followed by rerunning onCreate, since the mode is read only there.
 */
package com.bradetro.chat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import com.vanniktech.emoji.EmojiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.plus.TapsellPlus;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {
    @Test
    public void applicationStartsWithNightModeFromPreference() {
        Globals app = (Globals) RuntimeEnvironment.getApplication();
        EmojiManager.getInstance().verifyInstalled();
        assertEquals(true, TapsellPlus.gdprConsent);
        // No saved preference: night mode on.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        app.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putInt("daynightmode", 0).commit();
        // Rerunning onCreate rereads the preference: 0 gives MODE_NIGHT_NO, 2 gives
        // MODE_NIGHT_YES.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        app.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putInt("daynightmode", 2).commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
