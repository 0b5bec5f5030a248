/*
 * Shows a horizontal strip of tappable color swatches, one per entry in colorList, rebuilt
 * whenever colorList is set. selectedIndex and selectedColor mark swatches as selected from code
 * without calling onColorSelected. A tap on an unselected swatch clears the others, selects it and
 * calls onColorSelected with its color. Taps change only the views' selected state, not
 * selectedColor or selectedIndex.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.symezo.app.ledscreen.R

import io.github.skyhacker2.colorslider.ColorView
import io.github.skyhacker2.utils.Utils

open class ColorListRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseRow(context, attrs, defStyleAttr) {


    var colorList: List<Int> = emptyList()
        set(value) {
            field = value
            resetColors()
        }

    var onColorSelected: (color: Int) -> Unit = {}

    /**
     * Colors not in colorList are ignored; if the list holds the same color twice, every matching
     * swatch is selected.
     */
    var selectedColor: Int = 0
        set(value) {
            if (colorList.contains(value)) {
                field = value
                val colorContainer = findViewById<LinearLayout>(R.id.colorContainer)
                for (i in 0 until colorContainer.childCount) {
                    // The container holds only the swatches added by resetColors, and the cast
                    // relies on that.
                    val view = colorContainer.getChildAt(i) as ColorView
                    view.isSelected = view.color == value
                }
            }
        }

    var selectedIndex: Int = -1
        set(value) {
            // Indices outside the list are ignored; going through selectedColor also updates the
            // views.
            if (value in colorList.indices) {
                field = value
                selectedColor = colorList[value]
            }
        }

    override fun initContent(context: Context, parent: FrameLayout, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.row_content_color_list, parent, true)
    }

    /**
     * Replaces all swatches with new 25 dp squares, spaced 5 dp to each side and 8 dp above and
     * below; selectedColor is not reapplied to the new swatches.
     */
    private fun resetColors() {
        val colorContainer = findViewById<LinearLayout>(R.id.colorContainer)
        colorContainer.removeAllViews()
        colorList.forEach { color ->
            val view = ColorView(context)
            view.color = color
            val params = FrameLayout.LayoutParams(
                    Utils.dp2px(context, 25), Utils.dp2px(context, 25))
            params.leftMargin = Utils.dp2px(context, 5)
            params.rightMargin = Utils.dp2px(context, 5)
            params.topMargin = Utils.dp2px(context, 8)
            params.bottomMargin = Utils.dp2px(context, 8)
            colorContainer.addView(view, params)

            view.setOnClickListener { v ->
                if (!v.isSelected) {
                    for (i in 0 until colorContainer.childCount) {
                        val colorView = colorContainer.getChildAt(i)
                        if (v != colorView && colorView.isSelected) {
                            colorView.isSelected = false
                        }
                    }
                    v.isSelected = true
                    onColorSelected(view.color)
                }
            }
        }

    }

}
