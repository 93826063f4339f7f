/*
 * Builder-style wrapper around PopupWindow. PopupWindowBuilder writes options straight into the
 * fields of a single PopWindowUtils, and create() runs build(). build() inflates or takes the
 * content view, makes the PopupWindow, applies the options and registers this object as its
 * dismiss listener. Each show method first dims the host activity window when dimming is on, then
 * displays the popup; it does nothing before create(). dismiss() and the onDismiss callback
 * restore the window's full alpha, notify the external listener and close the popup.
 */
package com.fenberen.piggiebank.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * describe: 弹出窗口工具类
 * 使用建造者模式使用
 */
public class PopWindowUtils implements PopupWindow.OnDismissListener {

    private static final String TAG = "PopWindowUtils";
    /**
     * Used only by build() to inflate the layout.
     */
    private Context mContext;

    //窗口宽高 , 需要根据布局大小设定,否则布局会拉伸
    private int mWidth;
    /**
     * With mWidth, a fixed size is used only when both are nonzero: size(300, 0) falls back to
     * wrap content in both directions. Both fields are overwritten with the real size after the
     * first layout, but build() has already read them by then.
     */
    private int mHeight;
    /**
     * Stays null until create(), and every show method checks it.
     */
    private PopupWindow mPopupWindow;
    //PopupWindow是否等同于Activity,响应返回键
    private boolean mIsFocusable = true;
    //PopupWindow是否响应外部点击
    private boolean mIsOutside = true;
    //布局ID
    private int mResLayoutId = -1;
    //动画效果
    private int mAnimationStyle = -1;
    //是否允许PopupWindow的范围超过屏幕范围
    private boolean mClippingEnable = true;
    //是否忽略遮盖点击事件
    private boolean mIgnoreCheekPress = false;
    //使用PopupWindow后,Activity布局的变化规则
    private int mInputMode = -1;
    //指定 SOFT_INPUT_ 常量 显示软键盘时弹窗处理方式
    private int mSoftInputMode = -1;
    //是否设置touch事件，false无法响应touch
    private boolean mTouchable = true;
    //contentView
    private View mContentView;
    //外部监听事件
    private PopupWindow.OnDismissListener mOnDismissListener;
    //touch事件
    private View.OnTouchListener mOnTouchListener;
    //Activity背景是否变暗
    private boolean mIsBackgroundDark = false;
    //背景昏暗值,0~1
    private float mBackgroundDarkValue = 0;

    private Window mWindow;
    //显示位置
    private int[] viewLocation = new int[2];
    //默认开启
    private boolean enableOutsideTouchDismiss = true;

    //Activity背景昏暗值
    private static final float DEFAULT_ALPHA = 0.7f;

    /**
     * Instances come only from PopupWindowBuilder.
     */
    private PopWindowUtils(Context ctx) {
        mContext = ctx;
    }

    //popUpWindow下拉显示,指定偏移xoff,yoff
    public PopWindowUtils showAsDropDown(View view, int xoff, int yoff) {
        // Dimming happens before the popup is shown, and dismiss() undoes it.
        if (null != mPopupWindow) {
            //设置昏暗
            beDark();
            mPopupWindow.showAsDropDown(view, xoff, yoff);
        }
        return this;
    }

    //popUpWindow下拉显示,无偏移
    public PopWindowUtils showAsDropDown(View view) {
        if (null != mPopupWindow) {
            beDark();
            mPopupWindow.showAsDropDown(view);
        }
        return this;
    }

    /**
     * This overload with gravity needs API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public PopWindowUtils showAsDropDown(View anchor, int offsetX, int offsetY, int gravity) {
        if (null != mPopupWindow) {
            beDark();
            mPopupWindow.showAsDropDown(anchor, offsetX, offsetY, gravity);
        }
        return this;
    }

    //popUpWindow上拉显示
    public PopWindowUtils showAsUp(View view) {

        if (null != mPopupWindow) {
            beDark();
            // showAsDropDown puts the popup's top at the anchor's bottom plus yoff. With a 100 px
            // anchor and 300 px measured content, yoff is -400, so the popup ends flush with the
            // anchor's top. This relies on the measure call in build().
            mPopupWindow.showAsDropDown(view, 0, -view.getHeight() - mContentView.getMeasuredHeight());
        }
        return this;
    }


    //popUpWindow自定义显示位置
    public PopWindowUtils showAtLocation(View v, int gravity, int x, int y) {
        if (null != mPopupWindow) {
            beDark();
            mPopupWindow.showAtLocation(v, gravity, x, y);
        }
        return this;
    }


    //应用参数设置
    private void apply(PopupWindow popupWindow) {
        // apply runs before build() sets its own dismiss listener, touch interceptor and focus
        // settings, so those later calls take precedence over the values set here.
        popupWindow.setClippingEnabled(mClippingEnable);
        if (mIgnoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }

        if (mInputMode != -1) {
            // -1 means unset, so the platform default is kept.
            popupWindow.setInputMethodMode(mInputMode);
        }
        if (mSoftInputMode != -1) {
            popupWindow.setSoftInputMode(mSoftInputMode);
        }

        // build() later replaces this listener with this object. The external listener is called
        // from dismiss() instead.
        if (null != mOnDismissListener) {
            popupWindow.setOnDismissListener(mOnDismissListener);
        }

        if (null != mOnTouchListener) {
            popupWindow.setTouchInterceptor(mOnTouchListener);
        }
        popupWindow.setTouchable(mTouchable);
    }





    //Activity背景昏暗
    private void beDark() {

        // The cast runs before the dimming flag is checked, so the content view's context must be
        // an Activity even when dimming is off.
        Activity activity = (Activity) mContentView.getContext();
        if (activity != null && mIsBackgroundDark) {
            float alpha = DEFAULT_ALPHA;

            // Only values strictly between 0 and 1 are used: 0.5 gives alpha 0.5, while 0 or 1.2
            // fall back to 0.7.
            if (mBackgroundDarkValue > 0  && mBackgroundDarkValue < 1) {
                alpha = mBackgroundDarkValue;
            }
            // Kept so dismiss() can restore alpha to 1. It stays null when dimming is off.
            mWindow = activity.getWindow();
            WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
            // The alpha applies to the activity's whole window, not only to the area behind the
            // popup.
            layoutParams.alpha = alpha;
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mWindow.setAttributes(layoutParams);
        }
    }


    //PopupWindow构建
    private PopupWindow build() {
        if (null == mContentView) {
            // The null parent means layout_* attributes on the layout's root are ignored.
            mContentView = LayoutInflater.from(mContext).inflate(mResLayoutId, null);
        }
        //判断窗口宽高
        if (0 != mWidth && 0 != mHeight) {
            mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        } else {
            mPopupWindow = new PopupWindow(mContentView
                    , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //判断窗口动画风格
        if (-1 != mAnimationStyle) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        apply(mPopupWindow);
        // Measuring before display gives showAsUp a measured height to work with.
        mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // One-shot listener: it removes itself after the first layout, once it has recorded the
        // content's screen position and real size.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContentView.getLocationOnScreen(viewLocation);
                //这里如果提前获取不到宽度和高度，可以提前设置view的宽度和高度
                mWidth = mContentView.getWidth();
                mHeight = mContentView.getHeight();

                mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Replaces any listener set in apply; the platform's dismiss callback now goes through
        // onDismiss, which calls dismiss().
        mPopupWindow.setOnDismissListener(this);

        // Modal setup: the window keeps focus, ignores outside touches, and closes only on the
        // back key or a call to dismiss().
        if (!enableOutsideTouchDismiss){
            //设置后点击不会取消
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(null);
            mPopupWindow.getContentView().setFocusable(true);
            mPopupWindow.getContentView().setFocusableInTouchMode(true);
            // The content view is made focusable just above so that it receives the back key.
            mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // Replaces any interceptor set through setTouchInterceptor. Presses outside the
            // content bounds and outside events are consumed so they do not close the window.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int width = v.getWidth();
                    int height = v.getHeight();
                    // With content 200 px wide, a press at x = -5 or x = 210 is consumed.
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)
                            && ((x < 0) || (x > width) || (y < 0) || (y > height))) {
                        return true;
                    }

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }

                    return false;
                }
            });

        }else {
            // The transparent background drawable lets outside touches close the window on
            // platform versions that require a background for this.
            mPopupWindow.setFocusable(mIsFocusable);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setOutsideTouchable(mIsOutside);
        }
        // Pushes the focus and touch settings changed above into the window.
        mPopupWindow.update();
        return mPopupWindow;
    }


    //popWindow 消失后的后续处理
    @Override
    public void onDismiss() {
        // The platform calls this after every close, whether by outside touch, back key or
        // dismiss(), so the alpha is restored in each case.
        dismiss();
    }

    /**
     * 取消PopWindow
     */
    public  void dismiss() {

        // While the window shows, the listener is left to the onDismiss call that dismiss() makes.
        if (null != mOnDismissListener && (null == mPopupWindow || !mPopupWindow.isShowing())) {
            // Calling dismiss() on a popup that was never shown, or has already closed, also fires
            // the listener, because only isShowing is checked. A call while the popup shows
            // notifies the listener once, through the second pass.
            mOnDismissListener.onDismiss();
        }

        if (null != mWindow) {
            WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
            // An alpha of 1 brings the activity window back to full opacity.
            layoutParams.alpha = 1;
            mWindow.setAttributes(layoutParams);
        }
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

    }

    /**
     * Null before create().
     */
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Every setter writes directly into the one instance. After create(), setters still change
     * fields, but only those read later have any effect: the dimming flag and value, read at show
     * time, and the dismiss listener, read in dismiss().
     */
    public static class PopupWindowBuilder {
        private PopWindowUtils mPopWindowUtils;

        public PopupWindowBuilder(Context ctx) {
            mPopWindowUtils = new PopWindowUtils(ctx);
        }

        /**
         * 设置弹窗大小
         */
        public PopupWindowBuilder size(int width, int height) {
            mPopWindowUtils.mWidth = width;
            mPopWindowUtils.mHeight = height;
            return this;
        }

        /**
         * 设置弹窗是否具有焦点事件
         *
         * @param mIsFocusable 设置为true即可响应点击返回键事件
         */
        public PopupWindowBuilder setFocusable(boolean mIsFocusable) {
            mPopWindowUtils.mIsFocusable = mIsFocusable;
            return this;
        }


        /**
         * 设置显示内容
         *
         * @param layoutId 布局资源ID
         */
        public PopupWindowBuilder setView(int layoutId) {
            mPopWindowUtils.mResLayoutId = layoutId;
            // Clearing the view makes build() inflate the layout; the two setView overloads cancel
            // each other.
            mPopWindowUtils.mContentView = null;
            return this;
        }

        /**
         * 设置显示内容
         */
        public PopupWindowBuilder setView(View view) {
            mPopWindowUtils.mContentView = view;
            // -1 keeps build() from inflating a layout over this view.
            mPopWindowUtils.mResLayoutId = -1;
            return this;
        }


        /**
         * 设置点击外部区域是否消失 不响应返回键事件
         *
         * @param isOutsideTouchabled 如果为true, 点击外部区域将自动消失
         */
        public PopupWindowBuilder setOutsideTouchable(boolean isOutsideTouchabled) {
            // Ignored when enableOutsideTouchableDismiss(false) is set, as is setFocusable.
            mPopWindowUtils.mIsOutside = isOutsideTouchabled;
            return this;
        }

        /**
         * 设置弹窗动画风格
         */
        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mPopWindowUtils.mAnimationStyle = animationStyle;
            return this;
        }

        /**
         * 设置窗口是否可以允许超过屏幕区域
         */
        public PopupWindowBuilder setClippingEnable(boolean enable) {
            mPopWindowUtils.mClippingEnable = enable;
            return this;
        }

        /**
         * 设置窗口是否忽略被屏幕遮盖
         */
        public PopupWindowBuilder setIgnoreCheekPress(boolean enable) {
            mPopWindowUtils.mIgnoreCheekPress = enable;
            return this;
        }

        public PopupWindowBuilder setInputMethodMode(int mode) {
            mPopWindowUtils.mInputMode = mode;
            return this;
        }

        public PopupWindowBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            mPopWindowUtils.mOnDismissListener = listener;
            return this;
        }

        public PopupWindowBuilder setSoftInputMode(int mode) {
            mPopWindowUtils.mSoftInputMode = mode;
            return this;
        }


        public PopupWindowBuilder setTouchable(boolean touchable) {
            mPopWindowUtils.mTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder setTouchInterceptor(View.OnTouchListener touchInterceptor) {
            mPopWindowUtils.mOnTouchListener = touchInterceptor;
            // build() replaces this interceptor when outside-touch dismissal is disabled.
            return this;
        }

        /**
         * 是否背景颜色加重
         */
        public PopupWindowBuilder enableBackgroundDark(boolean enable) {
            mPopWindowUtils.mIsBackgroundDark = enable;
            return this;
        }

        /**
         * 背景加重率,需要>0,<1否则默认0.7
         */
        public PopupWindowBuilder setBgDarkAlpha(float darkValue) {
            // Values outside the open range 0 to 1 fall back to 0.7 in beDark.
            mPopWindowUtils.mBackgroundDarkValue = darkValue;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDismiss(boolean enableOutsideTouchDismiss) {
            // Passing false selects the modal branch in build().
            mPopWindowUtils.enableOutsideTouchDismiss = enableOutsideTouchDismiss;
            return this;
        }


        /**
         * 构建对象
         */
        public PopWindowUtils create() {
            // Each call builds a new PopupWindow and drops the reference to the one built before.
            mPopWindowUtils.build();
            return mPopWindowUtils;
        }

    }

}
