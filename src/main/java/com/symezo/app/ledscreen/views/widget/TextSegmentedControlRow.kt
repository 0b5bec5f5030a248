package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.symezo.app.ledscreen.R

class TextSegmentedControlRow @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defaultStyleAttr: Int = 0
) : BaseRow(context, attributeSet, defaultStyleAttr) {

    lateinit var container: RadioGroup

    var segmentedTextArr: Array<CharSequence> = arrayOf()
        set(value) {
            field = value
            resetItems()
        }

    var segmentedItemWidth: Int = RadioGroup.LayoutParams.WRAP_CONTENT
        set(value) {
            field = value
            updateItems()
        }

    var segmentedItemHeight: Int = RadioGroup.LayoutParams.WRAP_CONTENT
        set(value) {
            field = value
            updateItems()
        }

    var selectedIndex: Int = 0
        set(value) {
            // An index at or past the number of segment buttons is ignored, so the previous
            // selection stays. With no segments, even 0 is ignored. The buttons are counted
            // because this class's initializers run after initContent and reset the array.
            if (value < container.childCount) {
                field = value
                container.check(value)
            }
        }

    var onSegmentedSelected: (index: Int) -> Unit = {}

    override fun initContent(context: Context, parent: FrameLayout, attrs: AttributeSet?) {
        container = LayoutInflater.from(context).inflate(
            R.layout.row_content_text_segmented_control, parent, false
        ) as RadioGroup
        parent.addView(container)
        attrs?.also { attrSet ->
            val customAttrs =
                context.obtainStyledAttributes(attrSet, R.styleable.TextSegmentedControlRow)
            // An unset attribute gives an empty array. Assigning it rebuilds the buttons through
            // resetItems.
            segmentedTextArr = customAttrs.getTextArray(R.styleable.TextSegmentedControlRow_segmentedTextArr)
                ?: arrayOf()
            customAttrs.recycle()
        }
        // These assignments re-apply WRAP_CONTENT to every button already built.
        segmentedItemWidth = RadioGroup.LayoutParams.WRAP_CONTENT
        segmentedItemHeight = RadioGroup.LayoutParams.WRAP_CONTENT
        selectedIndex = 0
        updateItems()
    }

    private fun resetItems() {
        container.removeAllViews()
        segmentedTextArr.forEachIndexed { index, text ->
            (LayoutInflater.from(context).inflate(
                R.layout.row_content_text_segmented_control_item, container, false
            ) as RadioButton).let {
                it.text = text
                // Each button's id is its index, so the checked id is the selected index
                it.id = index
                container.addView(it)
            }
        }
        // The first time through, no listener is attached yet, so this check does not call
        // onSegmentedSelected.
        container.check(selectedIndex)
        container.setOnCheckedChangeListener { _, checkedId ->
            onSegmentedSelected(checkedId)
        }
        updateItems()
    }

    private fun updateItems() {
        repeat(container.childCount) { index ->
            container.getChildAt(index).layoutParams.apply {
                width = segmentedItemWidth
                height = segmentedItemHeight
            }.also {
                container.getChildAt(index).layoutParams = it
            }
        }
    }
}
