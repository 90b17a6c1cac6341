/*
 * Builds a ViewPager over a GalleryPagerAdapter from the fragment arguments and wires a close
 * button that returns to the previous back stack entry.
 */
package com.bradetro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Full-screen photo pager over a profile. Its arguments are "img_array", the photos' full links,
 * and "item", the photo shown first. Close pops it off the back stack.
 */
public class GalleryFragment extends Fragment {

    /**
     * The view argument is unused; the signature matches View.OnClickListener so a method
     * reference can be the listener.
     */
    private void closeFragment(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_gallery, container, false);
        GalleryPagerAdapter adapter = new GalleryPagerAdapter();
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments; a missing "img_array" key gives a null array.
        adapter.imageUrls = requireArguments().getStringArray("img_array");
        ViewPager viewPager = vw.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Set only after setAdapter, because before that the pager has no pages to move to; a
        // missing "item" key gives 0, the first photo.
        viewPager.setCurrentItem(requireArguments().getInt("item"));
        vw.findViewById(R.id.close_btn).setOnClickListener(this::closeFragment);
        return vw;
    }
}
