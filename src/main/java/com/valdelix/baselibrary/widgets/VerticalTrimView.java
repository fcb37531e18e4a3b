package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical trim bar: the trim of TrimView standing up. A tap on the top half steps one up, on
 * the bottom half one down.
 */
public class VerticalTrimView extends TrimView {

    public VerticalTrimView(Context context) {
        this(context, null);
    }

    public VerticalTrimView(Context context, AttributeSet attrs) {
        // Passing true lays the trim out along the height, with top-half taps stepping up.
        super(context, attrs, true);
    }
}
