/*
 * Lets the user edit the text and background colors of an LED text item, using two sets of red,
 * green and blue seek bars and a row of preset buttons. The ledText and ledScreenSurfaceView
 * properties must be set before the view is created. onCreateView binds the widgets and wires the
 * controls only when ledText is present. Each user change writes the same opaque color to a sample
 * label, the surface view and the model, which keeps all three in step. A preset click sets the
 * model first, then re-runs the setup methods so the seek bars and labels show the new colors.
 */
package com.symezo.app.ledscreen.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.LEDText
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView

class ColorFragment: Fragment() {

    /**
     * Model being edited. If it is null when the view is created, no listeners are attached and
     * the seek bars do nothing.
     */
    var ledText: LEDText? = null
    /**
     * Every listener dereferences this with !!, so it must be set before the user touches any
     * control.
     */
    var ledScreenSurfaceView:LEDScreenSurfaceView? = null

    private var mRed1Seekbar: SeekBar? = null
    private var mGreen1Seekbar: SeekBar? = null
    private var mBlue1Seekbar: SeekBar? = null
    private var mRed2Seekbar: SeekBar? = null
    private var mGreen2Seekbar: SeekBar? = null
    private var mBlue2Seekbar: SeekBar? = null
    private var mFontText: TextView? = null
    private var mBgText: TextView? = null
    private var mPresetColorLayout: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without its container, so layout parameters from the parent are not
        // applied to the root.
        val view: View = inflater.inflate(R.layout.fragment_color, null, false)

        mFontText = view.findViewById(R.id.fontText)
        mBgText = view.findViewById(R.id.bgText)
        mRed1Seekbar = view.findViewById(R.id.red1)
        mGreen1Seekbar = view.findViewById(R.id.green1)
        mBlue1Seekbar = view.findViewById(R.id.blue1)
        mRed2Seekbar = view.findViewById(R.id.red2)
        mGreen2Seekbar = view.findViewById(R.id.green2)
        mBlue2Seekbar = view.findViewById(R.id.blue2)
        mPresetColorLayout = view.findViewById(R.id.presetColorLayout)

        // All three setup methods use !! on ledText, so they run only when a model exists.
        if(ledText != null) {
            setupBgText()
            setupFontText()
            setupPresetColor()
        }

        return view
    }

    private fun setupFontText() {
        val fontColor = ledText!!.fontColor
        // Each channel is 0 to 255; for example, 0xFF3366CC gives red 51, green 102 and blue 204.
        // The stored alpha is not shown on any bar.
        mRed1Seekbar!!.progress = Color.red(fontColor)
        mGreen1Seekbar!!.progress = Color.green(fontColor)
        mBlue1Seekbar!!.progress = Color.blue(fontColor)
        mFontText!!.setTextColor(fontColor)

        val seekbarListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set in code, here or after a preset click, arrives with fromUser false
                // and is skipped, so loading values never writes back to the model.
                if(fromUser) {
                    // All three bars are read, not just the one that moved, so one listener can
                    // serve every bar. Alpha is forced to 255, so the result is always opaque.
                    val red = mRed1Seekbar!!.progress
                    val green = mGreen1Seekbar!!.progress
                    val blue = mBlue1Seekbar!!.progress
                    mFontText!!.setTextColor(Color.argb(255, red, green, blue))
                    ledScreenSurfaceView!!.foregroundColor = Color.argb(255, red, green, blue)
                    ledText!!.fontColor = Color.argb(255, red, green, blue)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        }

        // All three font bars share this one listener.
        mRed1Seekbar!!.setOnSeekBarChangeListener(seekbarListener)
        mGreen1Seekbar!!.setOnSeekBarChangeListener(seekbarListener)
        mBlue1Seekbar!!.setOnSeekBarChangeListener(seekbarListener)
    }

    private fun setupBgText() {
        val bgColor = ledText!!.bgColor
        mRed2Seekbar!!.progress = Color.red(bgColor)
        mGreen2Seekbar!!.progress = Color.green(bgColor)
        mBlue2Seekbar!!.progress = Color.blue(bgColor)
        mBgText!!.setTextColor(bgColor)

        // Works like the font listener but uses the second set of bars and writes the background
        // color.
        val seekbarListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser) {
                    val red = mRed2Seekbar!!.progress
                    val green = mGreen2Seekbar!!.progress
                    val blue = mBlue2Seekbar!!.progress
                    mBgText!!.setTextColor(Color.argb(255, red, green, blue))
                    ledScreenSurfaceView!!.bgColor = Color.argb(255, red, green, blue)
                    ledText!!.bgColor = Color.argb(255, red, green, blue)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        }

        mRed2Seekbar!!.setOnSeekBarChangeListener(seekbarListener)
        mGreen2Seekbar!!.setOnSeekBarChangeListener(seekbarListener)
        mBlue2Seekbar!!.setOnSeekBarChangeListener(seekbarListener)
    }

    private fun setupPresetColor() {
        // A single listener serves every child of the preset row and picks the preset by view id.
        // A child with any other id leaves the model unchanged but still runs the refresh below.
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.presetColor1 -> {
                        ledText!!.fontColor = resources.getColor(R.color.color1Font)
                        ledText!!.bgColor = resources.getColor(R.color.color1Bg)
                    }
                    R.id.presetColor2 -> {
                        ledText!!.fontColor = resources.getColor(R.color.color2Font)
                        ledText!!.bgColor = resources.getColor(R.color.color2Bg)
                    }
                    R.id.presetColor3 -> {
                        ledText!!.fontColor = resources.getColor(R.color.color3Font)
                        ledText!!.bgColor = resources.getColor(R.color.color3Bg)
                    }
                    R.id.presetColor4 -> {
                        ledText!!.fontColor = resources.getColor(R.color.color4Font)
                        ledText!!.bgColor = resources.getColor(R.color.color4Bg)
                    }
                    R.id.presetColor5 -> {
                        ledText!!.fontColor = resources.getColor(R.color.color5Font)
                        ledText!!.bgColor = resources.getColor(R.color.color5Bg)
                    }
                    R.id.presetColor6 -> {
                        ledText!!.fontColor = resources.getColor(R.color.color6Font)
                        ledText!!.bgColor = resources.getColor(R.color.color6Bg)
                    }
                }

                // refresh the seekbars and sample texts with the chosen preset
                setupFontText()
                // Re-running setup also replaces each seek bar's listener with a new, equivalent
                // one.
                setupBgText()

                // The surface view is updated here because progress set in code does not reach the
                // listeners' write path.
                ledScreenSurfaceView!!.foregroundColor = ledText!!.fontColor
                ledScreenSurfaceView!!.bgColor = ledText!!.bgColor
            }
        }

        // The range is empty when the preset row has no children, so no listeners are attached.
        for (i in 0..mPresetColorLayout!!.childCount - 1) {
            mPresetColorLayout!!.getChildAt(i).setOnClickListener(listener)
        }
    }
}
