/*
 * setSize builds the dots, and bindViewPager keeps their selected state in step with the pager.
 * select only sets each child's selected flag, and each dot's StateListDrawable picks its colour
 * from that flag.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page; the current page's dot is selected (white), the others dim.
 */
public class IndicatorView extends LinearLayout {

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the row from scratch, and a size of 0 leaves it empty. Dots are 8 dp. At density 3
     * that is 24 px with 12 px of margin on each side.
     */
    public void setSize(int size) {
        removeAllViews();
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < size; i++) {
            View view = new View(getContext());
            StateListDrawable background = new StateListDrawable();
            // StateListDrawable uses the first state that matches, so the selected state must come
            // before the empty catch-all.
            background.addState(new int[]{android.R.attr.state_selected}, oval(Color.WHITE));
            // An alpha of 0x66 is 102/255, about 40% opaque white.
            background.addState(new int[]{}, oval(0x66FFFFFF));
            view.setBackground(background);
            LayoutParams params = new LayoutParams(dot, dot);
            params.setMargins(dot / 2, 0, dot / 2, 0);
            addView(view, params);
        }
        select(0);
    }

    public void bindViewPager(ViewPager viewPager) {
        // Syncs with the current page at once, since the listener reports only later changes. This
        // is meant to be called after setSize.
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the range leaves every dot unselected.
            getChildAt(i).setSelected(i == position);
        }
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
