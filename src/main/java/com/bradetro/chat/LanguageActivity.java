/*
 * Lets the user choose Persian or English, applies it as the app locale, and records that a choice
 * was made. Started with extra "fw" 0 (or no extras) it is the first-run gate: once a language is
 * saved it forwards straight to LoginActivity. With "fw" 1 it is opened from elsewhere, shows a
 * close button and just finishes after saving.
 */
package com.bradetro.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

public class LanguageActivity extends AppCompatActivity {
    /**
     * 0 means nothing picked yet, 1 Persian, 2 English; onContinueClicked refuses to continue
     * while it is 0.
     */
    private int slctd_lang = 0;
    /**
     * Read from the "fw" extra in onCreate before any view is set up, because it decides whether
     * the screen is shown at all.
     */
    private int fromWhere = 0;

    /**
     * The picked layout gets the selected background and the other is reset, so tapping back and
     * forth keeps exactly one highlighted; the button text is set in the language just chosen.
     */
    private void onPersianSelected(ViewGroup viewGroup, ViewGroup btmViewGroup, Button btn, View item) {
        viewGroup.setBackgroundResource(R.drawable.slctd_language_item);
        btmViewGroup.setBackgroundResource(R.drawable.dflt_language_item);
        btn.setText("ذخیره و ادامه");
        btn.setVisibility(View.VISIBLE);
        slctd_lang = 1;
    }
    private void onEnglishSelected(ViewGroup viewGroup, ViewGroup btmViewGroup, Button btn, View item) {
        viewGroup.setBackgroundResource(R.drawable.slctd_language_item);
        btmViewGroup.setBackgroundResource(R.drawable.dflt_language_item);
        btn.setVisibility(View.VISIBLE);
        btn.setText("Save and continue");
        slctd_lang = 2;
    }

    /**
     * The locale is applied before the flag is saved, so a saved "isLangSetted" always follows an
     * actual choice.
     */
    private void onContinueClicked(View view) {
        switch (slctd_lang){
            case 2: AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"));break;
            case 1: AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("fa"));
                break;
            case 0:
                // Returns before saving or navigating, so the user stays on this screen.
                Toast.makeText(this, getString(R.string.language_act_select_lang), Toast.LENGTH_SHORT).show();
                return;
        }
        getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putBoolean("isLangSetted", true).apply();
        // Only the first-run path opens LoginActivity; any other "fw" value just closes this
        // screen.
        if(fromWhere==0){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }else{
            finish();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromWhere = extras.getInt("fw", 0);
        }
        // Skips the screen before setContentView when a language was already chosen on first run,
        // so the layout is never inflated.
        if(fromWhere==0&&getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).getBoolean("isLangSetted",false)){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_language);
        ViewGroup persianLayout = findViewById(R.id.persian_lyt);
        ViewGroup englishLayout = findViewById(R.id.english_lyt);
        Button btn = findViewById(R.id.letsgo_btn);
        persianLayout.setOnClickListener(item -> onPersianSelected(persianLayout, englishLayout, btn, item));
        englishLayout.setOnClickListener(item -> onEnglishSelected(englishLayout, persianLayout, btn, item));
        btn.setOnClickListener(this::onContinueClicked);
        // Only the "fw" 1 caller gets a way back; on first run the close button and divider keep
        // their layout state.
        if(fromWhere==1){
            findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.hdiv).setVisibility(View.VISIBLE);
            findViewById(R.id.close_btn).setOnClickListener(this::onBackClicked);
        }
    }
}
