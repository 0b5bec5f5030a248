/*
 * Color-picker dialog: onCreate reads the starting color from the arguments, and onCreateView
 * inflates the layout and finds the picker and its two sliders. initViews then attaches the
 * sliders and sets the color, and bindEvents forwards picker changes to the listener. Both view
 * methods dereference the view fields with !!, so they only work after onCreateView has assigned
 * those fields.
 */
package com.symezo.app.ledscreen.dialogs

import android.app.DialogFragment
import android.os.Bundle
import android.support.annotation.ColorInt
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symezo.app.ledscreen.R
import com.larswerkman.lobsterpicker.LobsterPicker
import com.larswerkman.lobsterpicker.OnColorListener
import com.larswerkman.lobsterpicker.sliders.LobsterOpacitySlider
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider

class BrushColorDialog: BaseDialog() {

    companion object {

        val COLOR = "color"

        fun newInstance ():BrushColorDialog {
            return BrushColorDialog()
        }
    }

    interface BrushColorDialogListener {
        fun onSelectColor(color: Int)
    }

    // Argument
    private var mColor: Int = 0

    // View
    private var mLobsterPicker: LobsterPicker? = null
    private var mLobsterOpacitySlider: LobsterOpacitySlider? = null
    private var mLobsterShadeSlider: LobsterShadeSlider? = null

    // Listener
    var listener: BrushColorDialogListener? = null

    fun initViews() {

        mLobsterPicker!!.run {
            addDecorator(mLobsterShadeSlider!!)
            addDecorator(mLobsterOpacitySlider!!)
            setColor(mColor)
        }
    }

    fun bindEvents() {
        mLobsterPicker!!.run {
            // Both callbacks report through onSelectColor, so the listener hears each intermediate
            // change while dragging as well as the final selection; with no listener set, the
            // changes go nowhere.
            addOnColorListener(object : OnColorListener {
                override fun onColorChanged(@ColorInt color: Int) {
                    listener?.onSelectColor(color)
                }

                override fun onColorSelected(@ColorInt color: Int) {
                    listener?.onSelectColor(color)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remove dialog title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);


        // The primary color is the default when COLOR is absent from the arguments.
        val color = resources.getColor(R.color.colorPrimary)
        mColor = arguments.getInt(COLOR, color)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var view = inflater.inflate(R.layout.brush_color_dialog, null, false)

        mLobsterPicker = view.findViewById(R.id.lobsterpicker)
        mLobsterShadeSlider = view.findViewById(R.id.shadeslider)
        mLobsterOpacitySlider = view.findViewById(R.id.opacityslider)

        initViews()
        bindEvents()

        return view
    }
}
