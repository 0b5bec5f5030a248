/*
 * Runs a settings screen for a clock display. It loads a saved ClockConfig, shows it in
 * clockSurfaceView as a preview, and writes each switch, color or preset choice back into that
 * same config object. Tapping the preview opens ClockPlayActivity. The config is saved in onPause,
 * while the brightness choice goes to shared preferences as soon as it is picked. Once the window
 * has focus, the preview's width is set from the screen's aspect ratio.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

import com.symezo.app.ledscreen.models.ClockConfig
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.loadClockConfig
import com.sevenheaven.iosswitch.ShSwitchView
import kotlinx.android.synthetic.main.activity_clock.*

class ClockActivity : AppCompatActivity() {

    private var clockConfig = ClockConfig()
    // Six preset text colors from resources, filled by initColor before initUI hands them to
    // colorListRow.
    private var presetFontColors = IntArray(6)
    // Background colors paired by index with presetFontColors: same hue and saturation, with the
    // brightness value lowered to 0.2.
    private var presetBgColors = IntArray(6)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock)
        clockConfig = loadClockConfig(this)
        clockSurfaceView.clockConfig = clockConfig
        clockSurfaceView.isClickable = true
        // No extras are put on the intent.
        clockSurfaceView.setOnClickListener {
            val intent = Intent(this@ClockActivity, ClockPlayActivity::class.java)
            startActivity(intent)
        }
        // initColor must run before initUI, because the preset row and its callback read both
        // color arrays.
        initColor()
        initUI()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            display.getSize(size)
            // The view's height is only measured after layout, so it is read here rather than in
            // onCreate.
            val height = clockSurfaceView.height
            // 按屏幕宽高比修复宽度
            val widthCompute = if (size.x > size.y) {
                (size.x * 1.0f / size.y * height).toInt()
            } else {
                (size.y * 1.0f / size.x * height).toInt()
            }
            // Width is height times the longer screen side over the shorter, so the preview is
            // landscape in either orientation; for example, a 1080x1920 screen with height 300
            // gives 1920/1080*300 = 533.
            val lp = clockSurfaceView.layoutParams
            lp.width = widthCompute
            clockSurfaceView.layoutParams = lp
            clockSurfaceView.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        // Persists the config every time the screen leaves the foreground, including when the
        // preview is tapped.
        clockConfig.save(this)
    }

    private fun initColor() {
        presetFontColors[0] = resources.getColor(R.color.color1Font)
        presetFontColors[1] = resources.getColor(R.color.color2Font)
        presetFontColors[2] = resources.getColor(R.color.color3Font)
        presetFontColors[3] = resources.getColor(R.color.color4Font)
        presetFontColors[4] = resources.getColor(R.color.color5Font)
        presetFontColors[5] = resources.getColor(R.color.color6Font)

        for (i in 0 until presetFontColors.size) {
            val hsv = floatArrayOf(0f, 0f, 0f)
            Color.RGBToHSV(
                Color.red(presetFontColors[i]),
                Color.green(presetFontColors[i]),
                Color.blue(presetFontColors[i]),
                hsv
            )
            // Example: pure red (hue 0, saturation 1, value 1) becomes value 0.2, about RGB(51, 0,
            // 0).
            hsv[2] = 0.2f
            presetBgColors[i] = Color.HSVToColor(hsv)
        }
    }

    private fun initUI() {
        randomPositionSwitch.isOn = clockConfig.randomPosition
        randomPositionSwitch.onSwitchStateChangeListener =
            ShSwitchView.OnSwitchStateChangeListener {
                clockConfig.randomPosition = it
                clockSurfaceView.clockConfig = clockConfig
            }

        showSecondSh.isOn = clockConfig.showSecond
        showSecondSh.onSwitchStateChangeListener = ShSwitchView.OnSwitchStateChangeListener {
            clockConfig.showSecond = it
            clockSurfaceView.clockConfig = clockConfig
        }

        showDateSh.isOn = clockConfig.showDate
        showDateSh.onSwitchStateChangeListener = ShSwitchView.OnSwitchStateChangeListener {
            clockConfig.showDate = it
            clockSurfaceView.clockConfig = clockConfig
        }

        textColorView.color = clockConfig.textColor
        textColorView.onColorChanged = {
            clockConfig.textColor = it
            clockSurfaceView.clockConfig = clockConfig
        }

        bgColorView.color = clockConfig.bgColor
        bgColorView.onColorChanged = {
            clockConfig.bgColor = it
            clockSurfaceView.clockConfig = clockConfig
        }

        colorListRow.colorList = presetFontColors.toList()
        // The background comes from the same index in presetBgColors. If two presets share a
        // color, indexOf picks the first one. This callback updates the two color views but does
        // not reassign clockSurfaceView.
        colorListRow.onColorSelected = {
            clockConfig.textColor = it
            clockConfig.bgColor = presetBgColors[presetFontColors.indexOf(it)]
            textColorView.color = clockConfig.textColor
            bgColorView.color = clockConfig.bgColor
        }
        colorListRow.selectedColor = clockConfig.textColor

        val sharedPref = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        val brightness = sharedPref.getInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
        // A missing key defaults to BRIGHTNESS_MAX and selects segment 0; any other stored value
        // selects segment 1.
        if (brightness == Constant.BRIGHTNESS_MAX) {
            brightnessSegmented.selectedIndex = 0
        } else {
            brightnessSegmented.selectedIndex = 1
        }
        // Segment 0 stores BRIGHTNESS_MAX and any other index stores BRIGHTNESS_PHONE; apply
        // writes in the background.
        brightnessSegmented.onSegmentedSelected = {
            val editor = sharedPref.edit()
            if (it == 0) {
                editor.putInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
            } else {
                editor.putInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_PHONE)
            }
            editor.apply()
        }
    }
}
