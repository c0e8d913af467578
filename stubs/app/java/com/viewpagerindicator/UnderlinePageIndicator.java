// Stand-in for com.viewpagerindicator.UnderlinePageIndicator (ViewPagerIndicator, served only as
// an apklib): a view that underlines the current page of a ViewPager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View {

    private Paint paint = new Paint();
    private ViewPager viewPager;
    private float position;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here, while the library's indicator takes its selected colour and
        // fading from the layout attributes.
        paint.setColor(0xFF33B5E5);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                position = page + offset;
                invalidate();
            }
        });
        position = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
        if (count > 0) {
            float width = (float) getWidth() / count;
            canvas.drawRect(position * width, 0, (position + 1) * width, getHeight(), paint);
        }
    }
}
