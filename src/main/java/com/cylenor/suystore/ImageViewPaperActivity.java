/*
 * Shows a full-screen, swipeable viewer for a list of image paths, starting at a given index and
 * showing a "current/total" counter. onCreate reads the paths and start index from the Intent, and
 * init builds one ImageView per path. It then attaches MyAdapter and a page listener to the
 * JazzyViewPager. MyAdapter hands the prebuilt views to the pager and registers each one per
 * position. The page listener keeps the counter text in step.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.http.DensityUtil;
import com.cylenor.ui.viewpaper.JazzyViewPager;
import com.cylenor.ui.viewpaper.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPaperActivity extends Activity {
	private JazzyViewPager mViewPager;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Relative paths from the "filePath" extra. Each is prefixed with DensityUtil.IMAGE_URL when
	 * loaded, and the array's length is the page count.
	 */
	private String[] mListImg;
	private int PicIndex = 0;
	private DisplayImageOptions options;
	private TextView txt_index;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_paper);
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);
		txt_index = (TextView) findViewById(R.id.txt_index);
		Intent intent = getIntent();
		mListImg = intent.getStringArrayExtra("filePath");
		PicIndex = intent.getIntExtra("PicIndex", 0);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		// Without the extra, no pages are built. Otherwise the counter starts one-based, so
		// PicIndex 2 with five paths shows "3/5".
		if (mListImg != null) {
			init();
			txt_index.setText(PicIndex + 1 + "/" + mListImg.length);
		}
		Log.v("resTraindex = ", PicIndex + "");
	}

	private void init() {
		// Every view is created up front and kept in mImageViews, so page i always shows path i.
		for (int i = 0; i < mListImg.length; i++) {
            ImageView image = new ImageView(this);
            ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListImg[i], image, options);
            mImageViews.add(image);
		}
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setAdapter(new MyAdapter());
		mViewPager.setCurrentItem(PicIndex);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch when there are zero or one images keeps the pager from
				// being swiped. With two or more, returning false lets the pager handle the
				// gesture.
				if (mImageViews.size() == 0 || mImageViews.size() == 1)
					return true;
				else
					return false;
			}
		});

	}

	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListImg.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page may be wrapped in an OutlineContainer, so the stored ImageView is compared
			// with the container's first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		/**
		 * Looks the page up through the pager's position map filled in instantiateItem, not
		 * through the passed object.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews.get(position), 0);
			// Registers the view for this position so findViewFromObject can return it when the
			// page is destroyed. Tapping any image closes the viewer.
			mViewPager.setObjectForPosition(mImageViews.get(position), position);
			mImageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return mImageViews.get(position);
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int currPosition = mViewPager.getCurrentItem();
		}

		@Override
		public void onPageSelected(int position) {
			if (mImageViews.size() > 1)
				mViewPager.setCurrentItem(position, false);
			// One-based counter against the image count, so selecting position 0 of 4 shows "1/4".
			txt_index.setText(position + 1 + "/" + mImageViews.size());
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	
}
