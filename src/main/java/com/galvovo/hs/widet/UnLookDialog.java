package com.galvovo.hs.widet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * A dialog with a title, a message and a slide-to-unlock bar; the views are built in code.
 */
public class UnLookDialog extends Dialog {
    private final TextView titleTv;
    private final TextView messageTv;
    private final SlideUnLockView slideUnLockView;

    public UnLookDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = ViewUtils.dp2px(context, 16);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ViewUtils.dp2px(context, 8));
        layout.setBackground(bg);

        titleTv = new TextView(context);
        titleTv.setTextColor(Color.BLACK);
        layout.addView(titleTv);

        messageTv = new TextView(context);
        messageTv.setTextColor(Color.DKGRAY);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setPadding(0, pad / 2, 0, pad / 2);
        layout.addView(messageTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        slideUnLockView = new SlideUnLockView(context);
        layout.addView(slideUnLockView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(context, 44)));

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewUtils.dp2px(context, 360), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Title text (spans such as the hand pictures kept) at the given size in sp.
     */
    public void setTitle(CharSequence title, int textSize) {
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setMessage(int resId) {
        messageTv.setText(resId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
