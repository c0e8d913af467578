/*
 * Pages image URLs from the "imgs" extra in a ViewPager and opens at the "Pos" index. Each page is
 * an ImageView made on demand. It is loaded through the app's shared Picasso with a placeholder
 * and gets its own scale detector, which its touch listener feeds. Pages the pager drops are
 * removed from the container.
 */
package com.dratatec;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatec.volley.AppController;

import java.util.ArrayList;

/**
 * The product images full screen, one per page, opened at the tapped one ("Pos"). Each image can
 * be enlarged with two fingers.
 */
public class ZoomInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_in);

		final ArrayList<String> imgs = getIntent().getStringArrayListExtra("imgs");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are keyed by the ImageView itself, because instantiateItem returns the
				// view it added to the container.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView image = new ImageView(ZoomInActivity.this);
				AppController.getInstance().picasso.load(imgs.get(position))
						.placeholder(R.drawable.logo1).into(image);

				// Pinching scales the image between its own size and five times that.
				final ScaleGestureDetector detector = new ScaleGestureDetector(
						ZoomInActivity.this,
						new ScaleGestureDetector.SimpleOnScaleGestureListener() {
							@Override
							public boolean onScale(ScaleGestureDetector d) {
								// The gesture factor multiplies the current scale and the result
								// is clamped. At 4.0, a factor of 1.5 gives 6.0, which is capped
								// to 5. Shrinking from 1.2 by a factor of 0.5 gives 0.6, which
								// stops at 1.
								float scale = Math.max(1f,
										Math.min(5f, image.getScaleX() * d.getScaleFactor()));
								image.setScaleX(scale);
								image.setScaleY(scale);
								return true;
							}
						});
				image.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return detector.onTouchEvent(event);
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("Pos", 0));
	}
}
