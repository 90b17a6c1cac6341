/*
 * Shows messages and likes on two tabbed pages and puts a subscription check in front of the likes
 * button. onCreateView builds a ViewPager2 backed by SectionsPagerAdapter and adds two tabs by
 * hand. It then registers listener objects on both the tabs and the pager, and restyles the two
 * tab labels. The adapter and the tab layout are published through static fields, so each new view
 * overwrites them. The likes button either opens MLikesActivity or shows a need-buy dialog, and
 * that dialog's confirm button leads to ShowBuyDialog.
 */
package com.bradetro.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bradetro.chat.util.IabHelper;
import com.google.android.material.tabs.TabLayout;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import ir.tapsell.plus.TabPageSelector;
import ir.tapsell.plus.PageTabSelector;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends Fragment {


    /**
     * Static, so this is reassigned on every onCreateView and is shared by all instances of the
     * fragment.
     */
    public static SectionsPagerAdapter sectionsPagerAdapter;
    public static TabLayout tabs;

    public static IabHelper mHelper;

    public TextView tab_tv_likes, tab_tv_msgs;

    public DiscreteScrollView scrollView;


    /**
     * Builds an untitled dialog that holds a picker of purchase items and stores that picker in
     * scrollView, replacing the previous one on each call. Wrapping BuyItemsAdapter in
     * InfiniteScrollAdapter lets the picker wrap around past either end. The scale transformer
     * shrinks items away from the centre down to 20% of full size, and scrollToPosition(1) starts
     * the picker one item in.
     */
    private void ShowBuyDialog(){
        Dialog dialog = new Dialog(requireActivity(),R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default window background.
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_buy);
        scrollView = dialog.findViewById(R.id.picker);
        scrollView.setAdapter(InfiniteScrollAdapter.wrap(new BuyItemsAdapter(this)));
        scrollView.setItemTransitionTimeMillis(100);
        scrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.2f).build());
        scrollView.scrollToPosition(1);
        dialog.show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_messages, container, false);

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(),getLifecycle());

        ViewPager2 viewPager = root.findViewById(R.id.view_pager);

        viewPager.setAdapter(sectionsPagerAdapter);

        tabs = root.findViewById(R.id.tabs);

        // The tab order must match the adapter positions: the first tab is page 0 (messages) and
        // the second is page 1 (likes).
        TabLayout.Tab firstTab = tabs.newTab();
        firstTab.setText(getString(R.string.messages_frg_messages));
        tabs.addTab(firstTab);

        TabLayout.Tab secondTab = tabs.newTab();
        secondTab.setText(getString(R.string.messages_frg_likes));
        tabs.addTab(secondTab);

        tabs.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);

        // register the pager listener on the tabs only once
        tabs.addOnTabSelectedListener(new TabPageSelector(viewPager, 0));

        // The pager callback is given this fragment rather than the tab layout.
        viewPager.registerOnPageChangeCallback(new PageTabSelector(this));


        // Walks the tab layout's views by index: its first child, then the tab view at index 0 or
        // 1, then that view's second child, which is cast to TextView. This must run after both
        // addTab calls, or the lookup at index 1 finds no view.
        tab_tv_msgs = (TextView) ( (ViewGroup) ( (ViewGroup) tabs.getChildAt(0) ).getChildAt(0) ).getChildAt(1) ;
        tab_tv_likes = (TextView) ( (ViewGroup) ( (ViewGroup) tabs.getChildAt(0) ).getChildAt(1) ).getChildAt(1) ;




        tab_tv_likes.setTypeface(ResourcesCompat.getFont(requireActivity(), R.font.medium));
        tab_tv_msgs.setTypeface(ResourcesCompat.getFont(requireActivity(), R.font.medium));


                        try{
                            if(new JSONObject( Globals.getUserFragResponse( requireActivity() ) ).getInt("rgseconds") < 36000){
                                if(! requireActivity().getSharedPreferences("SNetworkPrefs",Context.MODE_PRIVATE).getBoolean("IsShowedTutorialLikes",false)){


                                    requireActivity().getSharedPreferences("SNetworkPrefs",Context.MODE_PRIVATE).edit().putBoolean("IsShowedTutorialLikes", true).apply();
                                }
                            }
                        }catch (JSONException ignored) {}




        // A subscription value of 0 shows the need-buy dialog; any other value opens
        // MLikesActivity directly.
        root.findViewById(R.id.mlikes_btn).setOnClickListener(v -> {
            if(Globals.getSubscription( requireActivity() ) == 0){
                Dialog dialog = new Dialog(requireActivity(),R.style.dialogAnim);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null){
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                dialog.setContentView(R.layout.dialog_needbuy);

                String txt = getString(R.string.need_buy_mlikes);
                ((TextView)dialog.findViewById(R.id.dialog_tv)).setText(txt);

                dialog.findViewById(R.id.cancel_btn).setOnClickListener(vv -> dialog.dismiss());
                // The need-buy dialog is dismissed before ShowBuyDialog opens the picker, so only
                // one dialog is on screen.
                dialog.findViewById(R.id.confirm_btn).setOnClickListener(vv -> {
                    dialog.dismiss();
                    ShowBuyDialog();
                });

                dialog.show();
            }else{
                startActivity(new Intent(requireActivity(),MLikesActivity.class));
            }
        });

        return root;
    }

    /**
     * Serves exactly two pages. Both page fragments are created once per adapter, and
     * createFragment hands back those same instances rather than new ones.
     */
    public static class SectionsPagerAdapter extends FragmentStateAdapter {
        MessagesFragment1 messagesFragment1 = new MessagesFragment1();
        MessagesFragment2 messagesFragment2 = new MessagesFragment2();

        public SectionsPagerAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 gives the conversation list. Any other position gives MessagesFragment2,
            // and with getItemCount at 2 that can only be position 1.
            if (position == 0) return messagesFragment1;
            return messagesFragment2;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

}
