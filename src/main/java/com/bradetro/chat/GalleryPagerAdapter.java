/*
 * Pages through images, one per URL in imageUrls, each shown in a zoomable PhotoView that Glide
 * loads. imageUrls must be set before the pager asks for the count. instantiateItem returns the
 * inflated view itself as the page key, so isViewFromObject compares identity and destroyItem
 * removes that same view.
 */
package com.bradetro.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

// Adapter class for the ViewPager
public final class GalleryPagerAdapter extends PagerAdapter {
	
	public String[] imageUrls;

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_pager_item, container, false);
		PhotoView imageView = view.findViewById(R.id.image_view);
		Glide.with(container.getContext())
			.load(imageUrls[position])
			.into(imageView);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the root of gallery_pager_item to be a RelativeLayout.
		container.removeView((RelativeLayout) object);
	}
}
