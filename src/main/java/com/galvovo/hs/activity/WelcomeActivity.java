/*
 * Runs the start screen. It polls a version label from a main-thread Handler, offers a product
 * picker popup, and routes to the flight control, media album and help screens. The Handler loop
 * starts in onCreate with a first message after 200 ms and is stopped in onDestroy by clearing its
 * queue. The fly and gallery entries first request audio recording and storage permissions through
 * RxPermissions. They prepare the save path and open the next screen only when every requested
 * permission is granted, and show a toast otherwise.
 */
package com.galvovo.hs.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.galvovo.hs.R;
import com.galvovo.hs.app.MyApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity {

    @BindView(R.id.version_tv)
    TextView versionTv;

    @BindView(R.id.product_iv)
    ImageView productIv;

    @BindView(R.id.product_name_tv)
    TextView productNameTv;

    /**
     * Built on the first tap of the product name and then reused, so the list of items is fixed at
     * that first build.
     */
    private PopupWindow productSelectPw;

    /**
     * Names offered in the picker; the first entry also decides which product image is shown.
     */
    private static String[] products = {"HS161"};

    // refreshes the version text every 500 ms
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is handled; each run posts the next one, so the text keeps polling
            // the firmware version until onDestroy removes the pending message.
            switch (msg.what){
                case 1:
                    if(versionTv != null){
                        // setText replaces the text on every refresh before append runs, so the
                        // firmware line appears once and does not accumulate.
                        versionTv.setText(String.format("app ver: %s","1.2.1"));
                        // The firmware line appears only once PlayInfo.firmwareVer holds a
                        // non-empty value; the next polling tick picks it up without any callback.
                        if(PlayInfo.firmwareVer != null && !PlayInfo.firmwareVer.isEmpty()){
                            versionTv.append("\nfirmware ver: " + PlayInfo.firmwareVer);
                        }
                    }
                    myHandler.sendEmptyMessageDelayed(1,500);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        // The first refresh runs 200 ms after the layout is bound, and later refreshes follow
        // every 500 ms from handleMessage.
        myHandler.sendEmptyMessageDelayed(1,200);
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages with a null token stops the re-posting loop. Without
        // it the Handler would keep posting and keep this activity referenced after it is
        // destroyed.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * One handler serves the four bound views and selects the action by view id.
     */
    @OnClick({R.id.product_name_tv, R.id.tv_fly, R.id.tv_gallery, R.id.tv_help})
    void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_fly:
                // The result is observed on the main thread because the success path starts an
                // activity and the error path shows a toast.
                new RxPermissions(this)
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                // RxPermissions emits true only when all three permissions are
                                // granted, so a single denial falls through to the toast.
                                if (granted) {
                                    // The save path is initialized only after storage permission
                                    // is confirmed and before the control screen opens.
                                    MyApplication.getInstance().initMainSaveFilePath();
                                    startActivity(ControlActivity.class);
                                } else {
                                    Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Errors from the permission request are logged and shown with the
                                // same message as a denial.
                                LogUtils.e(throwable);
                                Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.tv_gallery:
                new RxPermissions(this)
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    // Called before MyApplication.SAVE_PATH is read for the album
                                    // intent, keeping the same order as the fly branch.
                                    MyApplication.getInstance().initMainSaveFilePath();
                                    startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                } else {
                                    Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.e(throwable);
                                Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.tv_help:
                startActivity(HelpImagePageActivity.class);
                break;
            case R.id.product_name_tv:
                if (productSelectPw == null) {
                    LinearLayout productSelectLayout = new LinearLayout(getContext());
                    productSelectLayout.setOrientation(LinearLayout.VERTICAL);
                    productSelectLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    productSelectLayout.setBackgroundResource(R.drawable.product_name_select_bg);

                    TypedValue typedValue = new TypedValue();
                    // Resolves the theme's selectableItemBackground to a resource id and reads the
                    // drawable back through a TypedArray, so each item gets the theme's
                    // touch-feedback background.
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                    TypedArray array = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);

                    for (String product : products) {
                        TextView textView = new TextView(getContext());
                        textView.setTag(product);
                        textView.setTextSize(16f);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(product);
                        Drawable drawable = array.getDrawable(0);
                        textView.setBackground(drawable);
                        // Each item is as tall as the tapped product label, using v.getHeight()
                        // measured when the popup is first built.
                        productSelectLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, v.getHeight()));

                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The product name comes from the tag set when the item was
                                // created, not from the displayed text. The inner v is the tapped
                                // item and shadows the outer label.
                                String product = (String) v.getTag();
                                productNameTv.setText(product);
                                productSelectPw.dismiss();
                                // Choosing products[0] shows img_product2 and any other entry
                                // shows img_product1. With the single entry "HS161", every choice
                                // leads to img_product2.
                                if(product.equals(products[0])){
                                    productIv.setImageResource(R.drawable.img_product2);
                                }else {
                                    productIv.setImageResource(R.drawable.img_product1);
                                }
                            }
                        });
                    }
                    // The TypedArray is recycled after the loop, once every item has taken its
                    // drawable from it.
                    array.recycle();

                    // The popup is as wide as the tapped label and as tall as its items need.
                    productSelectPw = new PopupWindow(productSelectLayout, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Focusable, a non-null background drawable and outside-touchable together let
                    // a tap outside the popup dismiss it.
                    productSelectPw.setFocusable(true);
                    productSelectPw.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    productSelectPw.setOutsideTouchable(true);
                }
                // The popup is shown under the label but shifted up by 90 dp converted to pixels,
                // so the list overlaps the label. Later taps show the same cached popup again.
                productSelectPw.showAsDropDown(v, 0, 0 - ViewUtils.dp2px(getContext(), 90f));
                break;
        }
    }
}
