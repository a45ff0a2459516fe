/*
 * A floating icon view whose window the user drags. setWindowParams must be called before the
 * first touch, because onTouchEvent reads and writes those layout params directly. On release, the
 * position is saved through ServiceConfig.
 */
package com.huawei.gameservice.sdk.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.huawei.gameservice.sdk.service.ServiceConfig;
import com.huawei.gameservice.sdk.util.ResourceUtil;
import com.huawei.gameservice.sdk.util.ScreenUtil;

/**
 * The floating buoy: shown while opened, moved by dragging, its place stored on release.
 */
final class FloatWindowSmallView extends ImageView {
    private WindowManager.LayoutParams params;
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    FloatWindowSmallView(Context context) {
        super(context);
    }

    final void setWindowParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    final void initView() {
        setImageResource(ResourceUtil.getDrawableId(getContext(), "buoy_icon"));
        setBuoyOpened(false);
    }

    final void setBuoyOpened(boolean opened) {
        setVisibility(opened ? VISIBLE : GONE);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Keeps the finger's raw screen position and the window's position at touch-down,
                // so each move is measured from the start, not from the previous event.
                startX = params.x;
                startY = params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at rawX 100 with x 0, then a move to rawX 160, gives x 60.
                params.x = startX + (int) (event.getRawX() - downX);
                params.y = startY + (int) (event.getRawY() - downY);
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                // Stored as fractions of the screen, so x 270 on a screen 1080 pixels wide stores
                // 0.25.
                ServiceConfig.getInstance(getContext()).setPercent(
                        (float) params.x / ScreenUtil.getScreenWidth(getContext()),
                        (float) params.y / ScreenUtil.getScreenHeight(getContext()));
                break;
            default:
                break;
        }
        return true;
    }
}
