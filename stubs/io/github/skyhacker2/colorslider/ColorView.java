// Stand-in for io.github.skyhacker2.colorslider.ColorView (the maker's colour library): a round swatch, ringed when selected.
package io.github.skyhacker2.colorslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.WHITE;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setSelectedWithNoAnimation(boolean selected) {
        setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        if (isSelected()) {
            int light = Color.red(mColor) * 299 + Color.green(mColor) * 587 + Color.blue(mColor) * 114;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r / 6);
            mPaint.setColor(light > 150000 ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(cx, cy, r * 0.6f, mPaint);
        }
    }
}
