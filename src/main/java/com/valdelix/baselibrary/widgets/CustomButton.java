package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The app's image button: shows its image (setImageResource / src) or its background picture
 * (setBackgroundResource / background) and takes clicks.
 */
public class CustomButton extends ImageButton {

    /**
     * The three constructors serve creation in code, from XML, and from XML with a style
     * attribute.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
