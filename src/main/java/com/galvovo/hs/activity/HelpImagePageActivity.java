/*
 * Shows a full-screen, swipeable sequence of help images with a page indicator and a back button
 * that closes the screen. onCreate builds one ImageView per drawable in imageArray up front and
 * hands them to the ViewPager through the inner adapter. It then sizes the indicator from the same
 * array length before binding the indicator to the pager.
 */
package com.galvovo.hs.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.galvovo.hs.R;

import java.util.ArrayList;
import java.util.List;

public class HelpImagePageActivity extends BaseActivity {
    @BindView(R.id.back_btn)
    CustomButton backBtn;

    @BindView(R.id.content_vp)
    ViewPager contentVp;

    @BindView(R.id.indicatorView)
    IndicatorView indicatorView;

    /**
     * Adding a drawable here adds a page, because both the indicator size and the adapter count
     * come from this array's length.
     */
    private int[] imageArray = {R.drawable.img_help_1, R.drawable.img_help_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_help_image_page);
        // ButterKnife.bind must follow setContentView, since the annotated fields are looked up in
        // the inflated layout.
        ButterKnife.bind(this);
        contentVp.setAdapter(new MyViewPagerAdapter(imageArray));
        indicatorView.setSize(imageArray.length);
        indicatorView.bindViewPager(contentVp);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each page view is created once in the constructor and reused, so instantiateItem and
     * destroyItem only attach and detach the same ImageView for a given position.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public MyViewPagerAdapter(int[] imageList) {
            mListViews = new ArrayList<>();
            for(int image : imageList){
                ImageView view = new ImageView(getContext());
                view.setBackgroundResource(image);
                mListViews.add(view);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view added for this position; the view stays in mListViews so it
            // can be added again when the user swipes back.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            // The page view itself is returned as the page key, which is why isViewFromObject can
            // compare the two by identity.
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
