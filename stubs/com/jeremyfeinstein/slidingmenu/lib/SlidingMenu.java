// Stand-in for the SlidingMenu library (not served): a view holding the content, the behind (left)
// menu and the secondary (right) menu; showMenu, showSecondaryMenu and showContent switch which
// menu shows over the content. Shadow, offset, fade and touch-mode settings only keep their value.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private final FrameLayout mContent;
    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mTouchModeAbove;
    private int mMode = LEFT;
    private Drawable mShadowDrawable;
    private Drawable mSecondaryShadowDrawable;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        mMenu = new FrameLayout(context);
        mSecondaryMenu = new FrameLayout(context);
        // The menus are stacked over the content in this FrameLayout and cover it when shown; the
        // library instead slides the content aside to uncover the menu behind it.
        addView(mContent);
        addView(mMenu);
        addView(mSecondaryMenu);
        showContent();
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setMenu(View view) {
        mMenu.removeAllViews();
        mMenu.addView(view);
    }

    public void setSecondaryMenu(int res) {
        mSecondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, mSecondaryMenu);
    }

    public void showMenu() {
        mMenu.setVisibility(View.VISIBLE);
        mSecondaryMenu.setVisibility(View.GONE);
    }

    public void showSecondaryMenu() {
        mSecondaryMenu.setVisibility(View.VISIBLE);
        mMenu.setVisibility(View.GONE);
    }

    public void showContent() {
        showContent(true);
    }

    /**
     * animate is ignored and the menus simply hide; the library slides the content back, with
     * animation when animate is true.
     */
    public void showContent(boolean animate) {
        mMenu.setVisibility(View.GONE);
        mSecondaryMenu.setVisibility(View.GONE);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadowDrawable = getResources().getDrawable(resId);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }
}
