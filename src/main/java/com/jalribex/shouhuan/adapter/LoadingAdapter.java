/*
 * A pager adapter that makes a new ImageFragment per position. It passes the image resource id
 * through the fragment's arguments under the key image, which ImageFragment reads back when it
 * builds its view.
 */
package com.jalribex.shouhuan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Intro pages, each a full-size image.
 */
public class LoadingAdapter extends FragmentPagerAdapter {

	private int count;
	private int[] imageRes;

	public LoadingAdapter(FragmentManager fm, int count, int[] imageRes) {
		super(fm);
		// count and imageRes are kept separately, and getItem indexes imageRes by position, so
		// count must not exceed imageRes.length.
		this.count = count;
		this.imageRes = imageRes;
	}

	@Override
	public Fragment getItem(int position) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putInt("image", imageRes[position]);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Static, so the framework can recreate it through its no-argument constructor; for the same
	 * reason the image id travels in the arguments.
	 */
	public static class ImageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(getArguments().getInt("image"));
			return imageView;
		}
	}
}
