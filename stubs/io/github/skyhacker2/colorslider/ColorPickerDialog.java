// Stand-in for io.github.skyhacker2.colorslider.ColorPickerDialog (the maker's colour library): preset swatches and RGB sliders in a dialog.
package io.github.skyhacker2.colorslider;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import io.github.skyhacker2.utils.Utils;

public class ColorPickerDialog {
    public static class Builder {
        private final Context mContext;
        private int mColor;
        private int mBackgroundColor;
        private int[] mPresetColors = new int[0];
        private ColorSelector.OnColorChangedListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        public Builder setOnColorChangedListener(ColorSelector.OnColorChangedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setPresetColors(int[] colors) {
            mPresetColors = colors;
            return this;
        }

        public Dialog create() {
            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int pad = Utils.dp2px(mContext, 16), size = Utils.dp2px(mContext, 36);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            ColorView current = new ColorView(mContext);
            current.setColor(mColor);
            current.setSelected(true);
            root.addView(current, new LinearLayout.LayoutParams(size, size));
            ColorSelector selector = new ColorSelector(mContext);
            selector.setColor(mColor);
            LinearLayout presets = new LinearLayout(mContext);
            for (int color : mPresetColors) {
                ColorView swatch = new ColorView(mContext);
                swatch.setColor(color);
                swatch.setSelected(color == mColor);
                swatch.setOnClickListener(v -> {
                    for (int i = 0; i < presets.getChildCount(); i++) presets.getChildAt(i).setSelected(presets.getChildAt(i) == v);
                    current.setColor(color);
                    selector.setColor(color);
                    if (mListener != null) mListener.onColorChanged(color);
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(0, pad / 2, pad / 2, pad / 2);
                presets.addView(swatch, params);
            }
            HorizontalScrollView scroll = new HorizontalScrollView(mContext);
            scroll.addView(presets);
            root.addView(scroll);
            selector.setOnColorChangedListener(color -> {
                for (int i = 0; i < presets.getChildCount(); i++) presets.getChildAt(i).setSelected(false);
                current.setColor(color);
                if (mListener != null) mListener.onColorChanged(color);
            });
            root.addView(selector);
            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
