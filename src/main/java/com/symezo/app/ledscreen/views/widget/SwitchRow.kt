/*
 * A settings row that inflates an on/off switch as its content; isOn and the listener property
 * read and write that switch directly, looking it up by id.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.symezo.app.ledscreen.R
import com.sevenheaven.iosswitch.ShSwitchView

class SwitchRow @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defaultStyleAttr: Int = 0
) : BaseRow(context, attributeSet, defaultStyleAttr) {

    /**
     * No backing field: each get or set finds the switch by id, so the switch must already be
     * inflated.
     */
    var isOn: Boolean
        set(value) = findViewById<ShSwitchView>(R.id.switchBtn).setOn(value)
        get() = findViewById<ShSwitchView>(R.id.switchBtn).isOn()

    var onSwitchStateChangeListener: ShSwitchView.OnSwitchStateChangeListener
        set(value) {
            findViewById<ShSwitchView>(R.id.switchBtn).onSwitchStateChangeListener = value
        }
        get() = findViewById<ShSwitchView>(R.id.switchBtn).onSwitchStateChangeListener

    override fun initContent(context: Context, parent: FrameLayout, attrs: AttributeSet?) {
        // This runs before the attributes are read, because setting isOn below looks the switch up
        // by id.
        LayoutInflater.from(context).inflate(R.layout.row_content_switch, parent, true)
        attrs?.also { attrSet ->
            val customAttrs = context.obtainStyledAttributes(attrSet, R.styleable.SwitchRow)
            // The switch is off when the attribute is not set.
            isOn = customAttrs.getBoolean(R.styleable.SwitchRow_rowOn, false)
            // Recycling releases the typed array, so every value must be read before this call.
            customAttrs.recycle()
        }
    }

}
