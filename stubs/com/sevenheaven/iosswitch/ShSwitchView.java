// Stand-in for com.sevenheaven.iosswitch.ShSwitchView (an iOS-style switch view): a tap toggles it and tells the listener.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.github.skyhacker2.utils.Utils;

public class ShSwitchView extends View {
    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOn;
    private OnSwitchStateChangeListener mListener;

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOn() {
        return mOn;
    }

    /**
     * Changes state and redraws at once, with none of the library switch's knob animation.
     */
    public void setOn(boolean on) {
        mOn = on;
        invalidate();
    }

    public OnSwitchStateChangeListener getOnSwitchStateChangeListener() {
        return mListener;
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setOn(!mOn);
        if (mListener != null) mListener.onSwitchStateChange(mOn);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Utils.dp2px(getContext(), 51), widthMeasureSpec),
                resolveSize(Utils.dp2px(getContext(), 31), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        mPaint.setColor(mOn ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOn ? w - r : r, r, r - h / 16, mPaint);
    }
}
