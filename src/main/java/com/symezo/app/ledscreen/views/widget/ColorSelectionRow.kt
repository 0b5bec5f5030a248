/*
 * Shows one color swatch that opens a color picker dialog when tapped. The dialog starts at the
 * current color and offers Constants.colors as presets. Each color the dialog reports updates the
 * swatch and is passed to onColorChanged. When the row is built from XML, the swatch starts
 * selected and takes its color from the rowColor attribute; when it is built in code, both steps
 * are skipped.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.R

import io.github.skyhacker2.colorslider.ColorPickerDialog
import io.github.skyhacker2.colorslider.ColorView

open class ColorSelectionRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseRow(context, attrs, defStyleAttr) {

    /**
     * No backing field: the swatch view holds the color, which is why initContent can set it while
     * BaseRow's init is still running.
     */
    var color: Int
        get() : Int {
            val colorView = findViewById<ColorView>(R.id.colorView)
            return colorView.color
        }
        set(value) {
            val colorView = findViewById<ColorView>(R.id.colorView)
            colorView.color = value
        }

    var onColorChanged: (Int) -> Unit = {}

    override fun initContent(context: Context, parent: FrameLayout, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.row_content_color_selection, parent, true)
        if (attrs != null) {
            val colorView = findViewById<ColorView>(R.id.colorView)
            colorView.setSelectedWithNoAnimation(true)
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectionRow)
            // Falls back to colorPrimary when the attribute is unset.
            color = typedArray.getColor(R.styleable.ColorSelectionRow_rowColor, resources.getColor(R.color.colorPrimary))
            typedArray.recycle()

        }

        findViewById<ColorView>(R.id.colorView).setOnClickListener {
            val builder = ColorPickerDialog.Builder(context)
            builder.setColor(color)
            builder.setOnColorChangedListener { i ->
                color = i
                onColorChanged(i)
            }
            builder.setBackgroundColor(ContextCompat.getColor(context, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }
    }
}
