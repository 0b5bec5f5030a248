// Stand-in for io.github.skyhacker2.colorslider.ColorSelector (the maker's colour library): red, green and blue sliders.
package io.github.skyhacker2.colorslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorSelector extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final SeekBar[] mBars = new SeekBar[3];
    private OnColorChangedListener mListener;

    public ColorSelector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int[] tints = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            mBars[i] = new SeekBar(context);
            mBars[i].setMax(255);
            mBars[i].getProgressDrawable().setColorFilter(tints[i], PorterDuff.Mode.SRC_IN);
            mBars[i].setOnSeekBarChangeListener(this);
            addView(mBars[i]);
        }
    }

    public int getColor() {
        return Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
    }

    public void setColor(int color) {
        mBars[0].setProgress(Color.red(color));
        mBars[1].setProgress(Color.green(color));
        mBars[2].setProgress(Color.blue(color));
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mListener != null) mListener.onColorChanged(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
