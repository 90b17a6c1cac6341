/*
 * Settings screen: each button's onClick handler opens another screen, a dialog or an info
 * fragment. Info pages (rules, how-to, FAQ, privacy, about) replace the content of one host
 * container and are pushed onto the back stack under "bck". The block list uses a second container
 * under "bck2", so back or a fragment's own close button pops them. Preferences touched here are
 * the stored user name, cleared on logout, and the day/night mode kept in SharedPreferences.
 */
package com.bradetro.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class EditInfoActivity extends AppCompatActivity {

    private ProgressDialog progressDialogBt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);

        progressDialogBt = new ProgressDialog(this);
        progressDialogBt.setMessage(getString(R.string.editinfo_act_submitting_btick));

        // The close button and onBtnClickClose both go back, which first pops any open info
        // fragment.
        findViewById(R.id.close_btn).setOnClickListener(view->onBackPressed());
    }

    public void onBtnClickClose(View view) {
        onBackPressed();
    }

    public void onBtnClickLogout(View view) {
        Dialog dialog = new Dialog(this, R.style.dialogAnim);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.setContentView(R.layout.dialog_logout);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.confirm_btn).setOnClickListener(view1 -> {
            dialog.dismiss();
            Globals.setMyUserName(EditInfoActivity.this, null);
            Intent intent = new Intent(EditInfoActivity.this, LoginActivity.class);
            // NEW_TASK plus CLEAR_TASK discards the whole task, so Back from the login screen
            // cannot return to this logged-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        dialog.show();
    }

    public void onBtnClickLanguage(View view) {
        Intent intent = new Intent(this, LanguageActivity.class);
        intent.putExtra("fw", 1);
        startActivity(intent);
    }

    public void onBtnClickRules(View view) {
        // setReorderingAllowed lets the FragmentManager optimize the replace and back-stack
        // operations. Replacing rather than adding means at most one info page sits in this
        // container at a time.
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_rules_host, RulesFragment.class, null).addToBackStack("bck").commit();
    }

    public void onBtnClickHtu(View view) {
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_rules_host, HtuFragment.class, null).addToBackStack("bck").commit();
    }

    public void onBtnClickFaq(View view) {
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_rules_host, FaqFragment.class, null).addToBackStack("bck").commit();
    }

    public void onBtnClickPrivacy(View view) {
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_rules_host, PrivacyFragment.class, null).addToBackStack("bck").commit();
    }

    public void onBtnAbout(View view) {
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_rules_host, AboutFragment.class, null).addToBackStack("bck").commit();
    }

    public void onBtnClickSupport(View view) {
        Intent intent = new Intent(this, NewChatActivity.class);
        // Support opens a chat whose other user id is "0".
        intent.putExtra("user2", "0");
        startActivity(intent);
    }

    public void onBtnClickBlocks(View view) {
        // Blocks use a separate container and back-stack name, so they do not replace an info page
        // in the first container.
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_blocks_host, BlocksFragment.class, null).addToBackStack("bck2").commit();
    }

    public void onBtnClickDaynight(View view) {
        Dialog dialog = new Dialog(this, R.style.dialogAnim);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.setContentView(R.layout.dialog_daynight);

        dialog.findViewById(R.id.close_filter_btn).setOnClickListener(v -> dialog.cancel());
        RadioButton daynight_rbtn0 = dialog.findViewById(R.id.daynight_rbtn0);
        RadioButton daynight_rbtn2 = dialog.findViewById(R.id.daynight_rbtn2);
        // stored preference: 0 = light mode, 1 = dark mode
        SharedPreferences snprefs = getSharedPreferences("SNetworkPrefs", 0);
        // A missing value reads as 1, so dark mode is the default when nothing has been saved.
        int daynight_mode = snprefs.getInt("daynightmode", 1);
        // Any value other than 0 checks the dark option.
        if (daynight_mode == 0)
            daynight_rbtn0.setChecked(true);
        else
            daynight_rbtn2.setChecked(true);

        dialog.findViewById(R.id.save_btn).setOnClickListener(v -> {
            if (daynight_rbtn0.isChecked()) {
                getSharedPreferences("SNetworkPrefs", 0).edit().putInt("daynightmode", 0).apply();
                // setDefaultNightMode applies app-wide and recreates running activities, so the
                // choice takes effect immediately.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            else {
                getSharedPreferences("SNetworkPrefs", 0).edit().putInt("daynightmode", 1).apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            dialog.dismiss();
        });


        dialog.show();
    }

    public void onBtnClickRate(View view) {
        Comment();
    }

    public void onBtnClickInvite(View view) {
        InviteFriends();
    }

    private void Comment() {
        try {
            // Opens this package's details page inside the market app. If that app is missing or
            // cannot handle the intent, startActivity throws and the catch picks the message.
            Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } catch (Exception e) {
            // An installed market app means the failure had another cause, so a generic error is
            // shown instead of the install prompt.
            if(marketIsInstalled())
                Toast.makeText(this, getString(R.string.editinfo_act_error), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, getMarketNotInstalledMsg(), Toast.LENGTH_LONG).show();
        }
    }

    private void InviteFriends() {
        // The shared text is the localized preamble followed directly by the store link, with no
        // separator added.
        String mark=getString(R.string.editinfo_act_preshare_txt);
        String cafebazaar="https://cafebazaar.ir/app/com.bradetro.chat";
        String txt = mark+cafebazaar;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.editinfo_act_share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        // A chooser lets the user pick the sharing app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.editinfo_act_share_title)));
    }

    private String getMarketNotInstalledMsg(){
        String InstallBazaarFirst=getString(R.string.editinfo_act_need_bazaar);
        return InstallBazaarFirst;
    }

    private boolean marketIsInstalled(){
        PackageManager packageManager = getPackageManager();
        try{
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only way this returns false.
            packageManager.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
