/*
 * Builds a settings panel for an LED text display and keeps two objects in step: the LEDText model
 * and the LEDScreenSurfaceView preview. onCreateView inflates the layout, finds the controls and
 * builds six preset font and background color pairs. It then runs one setup method per control;
 * each shows the current value first and attaches its listener afterwards. Most listeners write a
 * change to both the preview and the model. The lock screen and brightness controls write to
 * stored preferences instead. ledText and ledScreenSurfaceView must be assigned before the view is
 * created, because every setup method dereferences them with !!.
 */
package com.symezo.app.ledscreen.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.transition.TransitionManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.LEDText
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import com.sevenheaven.iosswitch.ShSwitchView

import io.github.skyhacker2.colorslider.ColorPickerDialog
import io.github.skyhacker2.colorslider.ColorSelector
import io.github.skyhacker2.colorslider.ColorView

class BasicSettingsFragment : Fragment() {

    /**
     * The model the controls read from and write to; when it is null at view creation, no control
     * gets a value or a listener.
     */
    var ledText: LEDText? = null
    /**
     * The preview that gets each change immediately; it is used with !! wherever ledText is set,
     * so it must be assigned along with it.
     */
    var ledScreenSurfaceView: LEDScreenSurfaceView? = null

    private var mResolutionSeekbar: SeekBar? = null
    private var mResolutionText: TextView? = null
    private var mTextSizeSeekbar: SeekBar? = null
    private var mOrientationGroup: RadioGroup? = null
    private var mTextSizeTv: TextView? = null
    private var mSpeedSeekbar: SeekBar? = null
    private var mSpeedText: TextView? = null
    private var mAnitAliasSwitch: ShSwitchView? = null
    private var mShapeGroup: RadioGroup? = null
    private var mFlashSwitch: ShSwitchView? = null
    private var mLockScreenSwitch: ShSwitchView? = null
    private var mBrightnessGroup: RadioGroup? = null
    private var mLedFontColorView: ColorView? = null
    private var mLedBgColorView: ColorView? = null
    private var mBlurRadiusTv: TextView? = null
    private var mBlurRadiusSeekBar: SeekBar? = null
    private var mFontColorContainer: View? = null
    private var mBgColorContainer: View? = null
    private var mRoot: ViewGroup? = null
    private var mChangeColorIntervalContainer: View? = null
    private var mChangeColorSwitch: ShSwitchView? = null
    private var mChangeColorIntervalTv: TextView? = null
    private var mChangeColorIntervalSeekBar: SeekBar? = null
    private var mPresetContainer: LinearLayout? = null
    private var mSwitchNeon: ShSwitchView? = null

    /**
     * Six preset font colors read from resources in onCreateView; index i pairs with the same
     * index in mPersetBgColors.
     */
    private val mPersetFontColors = IntArray(6)
    /**
     * Background partner of each preset font color, filled in onCreateView; it is also passed to
     * the surface view for automatic color changing.
     */
    private var mPersetBgColors = IntArray(6)
    /**
     * The resolution seek bar shows resolution minus this offset, so progress 0 means resolution
     * 16.
     */
    private val mMinResolution = 16
    /**
     * The text size seek bar shows text size minus this offset, so progress 0 means size 11.
     */
    private val mMinTextSize = 11
    /**
     * Brightness mode last read from shared preferences; only setupBrightnessGroup assigns it.
     */
    private var mBrightness = 0

    /**
     * Preset arrays are filled before any setup call, because setupPersetColors and the
     * color-change code read both of them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_basic_settings, null, false)
        mResolutionSeekbar = rootView.findViewById(R.id.resolutionSeekbar)
        mResolutionText = rootView.findViewById(R.id.resolutionText)

        mTextSizeSeekbar = rootView.findViewById(R.id.textSizeSeekbar)
        mTextSizeTv = rootView.findViewById(R.id.textSizeTv)

        mOrientationGroup = rootView.findViewById(R.id.orientationGroup)

        mSpeedSeekbar = rootView.findViewById(R.id.speedSeekbar)
        mSpeedText = rootView.findViewById(R.id.speedText)

        mAnitAliasSwitch = rootView.findViewById(R.id.switchAntialias)

        mShapeGroup = rootView.findViewById(R.id.shapeRadioGroup)

        mFlashSwitch = rootView.findViewById(R.id.switchFlash)

        mLockScreenSwitch = rootView.findViewById(R.id.switchLockScreen)

        mBrightnessGroup = rootView.findViewById(R.id.brightness)

        mLedFontColorView = rootView.findViewById(R.id.led_font_color)
        mLedBgColorView = rootView.findViewById(R.id.led_bg_color)

        mBlurRadiusTv = rootView.findViewById(R.id.blurRadius)
        mBlurRadiusSeekBar = rootView.findViewById(R.id.blurRadiusSeekBar)

        mFontColorContainer = rootView.findViewById(R.id.fontColorContainer)
        mBgColorContainer = rootView.findViewById(R.id.bgColorContainer)

        mChangeColorIntervalContainer = rootView.findViewById(R.id.changeColorIntervalContainer)
        mChangeColorSwitch = rootView.findViewById(R.id.enableChangeColor)
        mChangeColorIntervalTv = rootView.findViewById(R.id.changeColorIntervalTv)
        mChangeColorIntervalSeekBar = rootView.findViewById(R.id.changeColorIntervalSeekBar)

        mPresetContainer = rootView.findViewById(R.id.preset_color_container)

        mSwitchNeon = rootView.findViewById(R.id.switchNeon)
        // Preset font colors come from six color resources in a fixed order, so the swatch order
        // matches this array.
        mPersetFontColors[0] = resources.getColor(R.color.color1Font)
        mPersetFontColors[1] = resources.getColor(R.color.color2Font)
        mPersetFontColors[2] = resources.getColor(R.color.color3Font)
        mPersetFontColors[3] = resources.getColor(R.color.color4Font)
        mPersetFontColors[4] = resources.getColor(R.color.color5Font)
        mPersetFontColors[5] = resources.getColor(R.color.color6Font)

        // Sized from the font array so the two arrays always share indices.
        mPersetBgColors = IntArray(mPersetFontColors.size)

        // Each preset background is its font color darkened to 20% brightness
        for (i in mPersetFontColors.indices) {
            val hsv = FloatArray(3)
            Color.RGBToHSV(Color.red(mPersetFontColors[i]), Color.green(mPersetFontColors[i]), Color.blue(mPersetFontColors[i]), hsv)
            // RGBToHSV fills hue, saturation and value, and only the value is replaced, so hue and
            // saturation are kept. A pure red stays red but becomes a dark red.
            hsv[2] = 0.2f
            mPersetBgColors[i] = Color.HSVToColor(hsv)
        }

        // Each setup call shows the model's current value before attaching its listener, so
        // setting the initial state does not write back into the model.
        if (ledText != null) {
            setUpResolution()
            setUpTextSize()
            setUpOrientation()
            setupSpeed()
            setupAnitAlias()
            setupShapeGroup()
            setupFlashSwitch()
            setupLockScreenSwitch()
            setupBrightnessGroup()
            setupLedTextColor()
            setupPersetColors()
            setupBlurRadius()
            setupChangeColor()
            setupNeonMode()
            // Restores running color cycling on the preview when the saved model has it on; the
            // switch listener only handles later toggles.
            if (ledText!!.isChangeColorEnable) {
                ledScreenSurfaceView!!.enableColorChange(ledText!!.changeColorInterval, mPersetFontColors, mPersetBgColors)
            }
        }

        // Kept so the color-change switch can animate visibility changes inside this root later.
        mRoot = rootView as ViewGroup

        return rootView
    }

    /**
     * Rebuilds the preset swatch row from scratch, one ColorView per preset pair, showing the font
     * color of each pair.
     */
    private fun setupPersetColors() {
        if (mPresetContainer != null) {
            // Clearing first lets this method run again after color cycling is switched off
            // without duplicating swatches.
            mPresetContainer!!.removeAllViews()
            for (i in mPersetBgColors.indices) {
                val colorView = LayoutInflater.from(activity).inflate(R.layout.perset_color_view, mPresetContainer, false) as ColorView
                colorView.setColor(mPersetFontColors[i])
                mPresetContainer!!.addView(colorView)

                // A swatch starts selected only when both the model's font and background colors
                // match its pair exactly.
                if (ledText!!.fontColor == mPersetFontColors[i] && ledText!!.bgColor == mPersetBgColors[i]) {
                    colorView.isSelected = true
                }

                colorView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Clicking a swatch that is already selected does nothing. Otherwise the
                        // click applies the pair to the model, both color views and the preview,
                        // then clears the selection on every other swatch.
                        if (!v.isSelected) {
                            v.isSelected = true
                            val fontColor = mPersetFontColors[i]
                            val bgColor = mPersetBgColors[i]
                            ledText!!.fontColor = fontColor
                            ledText!!.bgColor = bgColor

                            mLedFontColorView!!.setColor(fontColor)
                            mLedBgColorView!!.setColor(bgColor)

                            ledScreenSurfaceView!!.foregroundColor = fontColor
                            ledScreenSurfaceView!!.bgColor = bgColor

                            for (j in 0..mPresetContainer!!.childCount - 1) {
                                if (mPresetContainer!!.getChildAt(j) != v && mPresetContainer!!.getChildAt(j).isSelected) {
                                    mPresetContainer!!.getChildAt(j).isSelected = false
                                }
                            }
                        }
                    }
                })

            }
        }
    }

    /**
     * Shows the model's font and background colors, and makes each one open a color picker whose
     * choice goes to the model and the preview.
     */
    private fun setupLedTextColor() {
        mLedFontColorView!!.setColor(ledText!!.fontColor)
        mLedFontColorView!!.isSelected = true
        mLedBgColorView!!.setColor(ledText!!.bgColor)
        mLedBgColorView!!.isSelected = true

        mLedFontColorView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val builder = ColorPickerDialog.Builder(activity)
                builder.setColor(mLedFontColorView!!.color)
                // A custom font color no longer matches a preset pair, so each change from the
                // picker clears the selection on all preset swatches without animating.
                builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                    override fun onColorChanged(color: Int) {
                        ledText!!.fontColor = color
                        mLedFontColorView!!.setColor(color)

                        ledScreenSurfaceView!!.foregroundColor = color

                        val layout = view!!.findViewById<LinearLayout>(R.id.preset_color_container)
                        for (i in 0..layout.childCount - 1) {
                            val colorView = layout.getChildAt(i) as ColorView
                            colorView.setSelectedWithNoAnimation(false)
                        }
                    }
                })
                // Picker set-up is the same for font and background; only the starting color and
                // the target property differ.
                builder.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.dialogBgColor))
                builder.setPresetColors(Constants.colors)
                val dialog = builder.create()
                dialog.show()

            }
        })

        // Works the same way as the font color picker, but writes the background color and then
        // clears all preset selections.
        mLedBgColorView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val builder = ColorPickerDialog.Builder(activity)
                builder.setColor(mLedBgColorView!!.color)
                builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                    override fun onColorChanged(color: Int) {
                        ledText!!.bgColor = color
                        mLedBgColorView!!.setColor(color)

                        ledScreenSurfaceView!!.bgColor = color

                        val layout = view!!.findViewById<LinearLayout>(R.id.preset_color_container)
                        for (i in 0..layout.childCount - 1) {
                            val colorView = layout.getChildAt(i) as ColorView
                            colorView.setSelectedWithNoAnimation(false)
                        }
                    }
                })
                builder.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.dialogBgColor))
                builder.setPresetColors(Constants.colors)
                val dialog = builder.create()
                dialog.show()
            }
        })
    }

    /**
     * Mirrors the flash flag; each toggle sets it on the preview and in the model.
     */
    private fun setupFlashSwitch() {
        mFlashSwitch!!.isOn = ledText!!.isFlash
        mFlashSwitch!!.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener {
            override fun onSwitchStateChange(isOn: Boolean) {
                ledScreenSurfaceView!!.isFlash = isOn
                ledText!!.isFlash = isOn
            }
        })
    }

    /**
     * Reads the lock screen mode from app-wide settings rather than from the model; any mode other
     * than LEDText shows the switch as off.
     */
    private fun setupLockScreenSwitch() {
        val type = Constants.getLockScreenType(activity!!)
        if (type == Constants.LockScreenType.LEDText) {
            mLockScreenSwitch!!.isOn = true
        } else {
            mLockScreenSwitch!!.isOn = false
        }

        mLockScreenSwitch!!.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener {
            override fun onSwitchStateChange(isOn: Boolean) {
                // Turning the switch on stores LEDText and shows the permission dialog. Turning it
                // off stores None and shows no dialog.
                Constants.setLockScreenType(activity!!, if (isOn) Constants.LockScreenType.LEDText else Constants.LockScreenType.None)
                if (isOn) {
                    Constants.showLockScreenPermissionDialog(activity!!)
                }
            }
        })
    }

    /**
     * Brightness lives in shared preferences, not in the model. When the key is missing, the
     * default is BRIGHTNESS_MAX.
     */
    private fun setupBrightnessGroup() {
        val sp = activity!!.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        // Any stored value other than BRIGHTNESS_MAX checks the phone-brightness option.
        mBrightness = sp.getInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)

        if (mBrightness == Constant.BRIGHTNESS_MAX) {
            mBrightnessGroup!!.check(R.id.brightness_max)
        } else {
            mBrightnessGroup!!.check(R.id.brightness_phone)
        }

        // One editor is created here and reused by every later check change. apply() writes
        // asynchronously.
        val editor = sp.edit()
        mBrightnessGroup!!.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.brightness_max -> {
                        editor.putInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
                        editor.apply()
                    }
                    R.id.brightness_phone -> {
                        editor.putInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_PHONE)
                        editor.apply()
                    }
                }
            }
        })
    }

    /**
     * The initial shape comes from the preview's current point type, not from the model; a type
     * not listed here falls back to circle.
     */
    private fun setupShapeGroup() {
        when (ledScreenSurfaceView!!.pointType) {
            LEDScreenSurfaceView.PointType.CIRCLE -> mShapeGroup!!.check(R.id.circle)
            LEDScreenSurfaceView.PointType.RECT -> mShapeGroup!!.check(R.id.rect)
            LEDScreenSurfaceView.PointType.STAR -> mShapeGroup!!.check(R.id.star)
            LEDScreenSurfaceView.PointType.FLOWER -> mShapeGroup!!.check(R.id.flower)
            LEDScreenSurfaceView.PointType.FISH -> mShapeGroup!!.check(R.id.fish)
            LEDScreenSurfaceView.PointType.TREE -> mShapeGroup!!.check(R.id.tree)
            LEDScreenSurfaceView.PointType.CHECKEN -> mShapeGroup!!.check(R.id.checken)
            else -> mShapeGroup!!.check(R.id.circle)
        }

        // check() above runs before this listener is attached, so showing the initial shape does
        // not write to the model.
        mShapeGroup!!.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.circle -> ledScreenSurfaceView!!.pointType = LEDScreenSurfaceView.PointType.CIRCLE
                    R.id.rect -> ledScreenSurfaceView!!.pointType = LEDScreenSurfaceView.PointType.RECT
                    R.id.star -> ledScreenSurfaceView!!.pointType = LEDScreenSurfaceView.PointType.STAR
                    R.id.flower -> ledScreenSurfaceView!!.pointType = LEDScreenSurfaceView.PointType.FLOWER
                    R.id.fish -> ledScreenSurfaceView!!.pointType = LEDScreenSurfaceView.PointType.FISH
                    R.id.tree -> ledScreenSurfaceView!!.pointType = LEDScreenSurfaceView.PointType.TREE
                    R.id.checken -> ledScreenSurfaceView!!.pointType = LEDScreenSurfaceView.PointType.CHECKEN
                }
                // After any change, the model stores the preview's point type as its integer
                // value, or 0 when the type is null.
                val type = ledScreenSurfaceView!!.pointType
                ledText!!.shape = type?.value ?: 0
            }
        })
    }

    /**
     * Maps the model's resolution onto the seek bar through mMinResolution. For example,
     * resolution 32 gives progress 16.
     */
    private fun setUpResolution() {
        if (ledText!!.resolution - mMinResolution >= 0) {
            mResolutionSeekbar!!.progress = ledText!!.resolution - mMinResolution
        } else {
            mResolutionSeekbar!!.progress = mMinResolution
        }
        mResolutionText!!.text = String.format("%s %d", getString(R.string.resolution), ledText!!.resolution)
        mResolutionSeekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The fromUser guard ignores changes made in code. When the user drags to progress
                // 20, both the preview and the model get resolution 36.
                if (fromUser) {
                    ledScreenSurfaceView!!.resolution = mMinResolution + progress
                    mResolutionText!!.text = String.format("%s %d", getString(R.string.resolution), mMinResolution + progress)
                    ledText!!.resolution = (mMinResolution + progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }


    /**
     * Same mapping as resolution, offset by mMinTextSize. Text size 20 shows progress 9, and
     * dragging to progress 5 sets size 16.
     */
    private fun setUpTextSize() {
        if (ledText!!.textSize - mMinTextSize >= 0) {
            mTextSizeSeekbar!!.progress = ledText!!.textSize - mMinTextSize
        } else {
            mTextSizeSeekbar!!.progress = mMinTextSize
        }

        mTextSizeTv!!.text = String.format("%s %d", getString(R.string.text_size), ledText!!.textSize)
        mTextSizeSeekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    ledScreenSurfaceView!!.textSize = mMinTextSize + progress
                    mTextSizeTv!!.text = String.format("%s %d", getString(R.string.text_size), mMinTextSize + progress)
                    ledText!!.textSize = (mMinTextSize + progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    /**
     * The model stores alignment as an integer: 0 left, 1 right, 2 center. Any other value leaves
     * no radio button checked.
     */
    private fun setUpOrientation() {
        val orientation = ledText!!.orientation

        if (orientation == 0) {
            mOrientationGroup!!.check(R.id.radioLeft)
        } else if (orientation == 1) {
            mOrientationGroup!!.check(R.id.radioRight)
        } else if (orientation == 2) {
            mOrientationGroup!!.check(R.id.radioCenter)
        }
        mOrientationGroup!!.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.radioLeft -> {
                        ledScreenSurfaceView!!.orientation = LEDScreenSurfaceView.Orientation.LEFT
                        ledText!!.orientation = 0
                    }
                    R.id.radioRight -> {
                        ledScreenSurfaceView!!.orientation = LEDScreenSurfaceView.Orientation.RIGHT
                        ledText!!.orientation = 1
                    }
                    R.id.radioCenter -> {
                        ledScreenSurfaceView!!.orientation = LEDScreenSurfaceView.Orientation.CNETER
                        ledText!!.orientation = 2
                    }
                    else -> {
                        // An unknown checked id is treated as right alignment, code 1.
                        ledScreenSurfaceView!!.orientation = LEDScreenSurfaceView.Orientation.RIGHT
                        ledText!!.orientation = 1
                    }
                }
            }
        })
    }

    /**
     * The model's speed is stored as an interval, where a larger value means slower, so the seek
     * bar shows the inverse. For example, speed 1 shows progress 100.
     */
    private fun setupSpeed() {
        val progress = 101 - ledText!!.speed

        mSpeedSeekbar!!.progress = progress
        mSpeedText!!.text = String.format("%s %d", getString(R.string.speed), progress)
        mSpeedSeekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The inverse uses the bar's own max. With max 100, progress 100 gives
                    // interval 1 and progress 1 gives interval 100, which matches 101 - speed
                    // above. The label shows the progress, not the interval.
                    val interval = seekBar.max - progress + 1
                    ledScreenSurfaceView!!.interval = interval
                    mSpeedText!!.text = String.format("%s %d", getString(R.string.speed), progress)
                    ledText!!.speed = interval
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    /**
     * Mirrors the anti-alias flag; each toggle sets it on the preview and in the model.
     */
    private fun setupAnitAlias() {
        mAnitAliasSwitch!!.isOn = ledText!!.isAntiAlias
        mAnitAliasSwitch!!.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener {
            override fun onSwitchStateChange(isOn: Boolean) {
                ledScreenSurfaceView!!.isAntiAlias = isOn
                ledText!!.isAntiAlias = isOn
            }
        })
    }

    /**
     * Shows the blur radius as a label and as a seek bar whose progress equals the radius
     * directly.
     */
    private fun setupBlurRadius() {
        mBlurRadiusTv!!.text = getString(R.string.blur_radius) + " " + ledText!!.blurRadius
        // The range is fixed at 0 to 10 here, regardless of the layout.
        mBlurRadiusSeekBar!!.max = 10
        mBlurRadiusSeekBar!!.progress = ledText!!.blurRadius
        mBlurRadiusSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    ledText!!.blurRadius = progress
                    mBlurRadiusTv!!.text = getString(R.string.blur_radius) + " " + ledText!!.blurRadius
                    ledScreenSurfaceView!!.blurRadius = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    /**
     * Sets up automatic color cycling. When cycling is on, the manual color rows are hidden and
     * the interval row is shown; when it is off, the reverse.
     */
    private fun setupChangeColor() {
        if (!ledText!!.isChangeColorEnable) {
            mChangeColorIntervalContainer!!.visibility = View.GONE
        }
        mChangeColorIntervalTv!!.text = getString(R.string.change_color_interval) + " " + ledText!!.changeColorInterval


        // The interval maps to progress as interval minus 1, clamped at 0, so the bar covers
        // intervals 1 to 5. For example, interval 3 shows progress 2.
        mChangeColorIntervalSeekBar!!.max = 4
        var progress = ledText!!.changeColorInterval - 1
        if (progress < 0) {
            progress = 0
        }
        mChangeColorIntervalSeekBar!!.progress = progress
        mChangeColorIntervalSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    ledText!!.changeColorInterval = progress + 1
                    mChangeColorIntervalTv!!.text = getString(R.string.change_color_interval) + " " + ledText!!.changeColorInterval
                    // Calling enableColorChange again with the new interval restarts cycling on
                    // the preview over the same preset pairs.
                    ledScreenSurfaceView!!.enableColorChange(ledText!!.changeColorInterval, mPersetFontColors, mPersetBgColors)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        mChangeColorSwitch!!.isOn = ledText!!.isChangeColorEnable
        mChangeColorSwitch!!.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener {
            override fun onSwitchStateChange(isOn: Boolean) {
                // Only the model flag and the preview are changed here; the layout visibility is
                // updated at the end of this listener.
                ledText!!.isChangeColorEnable = isOn
                if (isOn) {
                    ledScreenSurfaceView!!.enableColorChange(ledText!!.changeColorInterval, mPersetFontColors, mPersetBgColors)
                } else {
                    ledScreenSurfaceView!!.disableColorChange()
                    // When cycling stops, the model takes whatever colors the preview is showing
                    // at that moment. The two setup calls then refresh the color views and preset
                    // selections to match, and reattach their listeners.
                    ledText!!.fontColor = ledScreenSurfaceView!!.foregroundColor
                    ledText!!.bgColor = ledScreenSurfaceView!!.bgColor

                    setupLedTextColor()
                    setupPersetColors()
                }


                // Must come before the visibility changes so that those changes are animated
                // inside mRoot.
                TransitionManager.beginDelayedTransition(mRoot!!)
                mFontColorContainer!!.visibility = if (isOn) View.GONE else View.VISIBLE
                mBgColorContainer!!.visibility = if (isOn) View.GONE else View.VISIBLE
                mChangeColorIntervalContainer!!.visibility = if (isOn) View.VISIBLE else View.GONE
            }
        })
        // Sets the color rows' starting visibility. The interval row was hidden above only when
        // cycling is off; otherwise its visibility is left as it was.
        mFontColorContainer!!.visibility = if (ledText!!.isChangeColorEnable) View.GONE else View.VISIBLE
        mBgColorContainer!!.visibility = if (ledText!!.isChangeColorEnable) View.GONE else View.VISIBLE
    }

    /**
     * Turning neon mode on raises the blur radius to at least 2. Turning it off leaves the blur
     * radius unchanged.
     */
    private fun setupNeonMode() {
        mSwitchNeon!!.isOn = ledText!!.isNeonMode
        mSwitchNeon!!.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener {
            override fun onSwitchStateChange(isOn: Boolean) {
                ledText!!.isNeonMode = (isOn)
                if (isOn) {
                    // The seek bar progress is set in code, so fromUser is false and the blur
                    // listener does not run. The label and the preview are therefore updated here
                    // directly.
                    if (ledText!!.blurRadius < 2) {
                        ledText!!.blurRadius = 2
                        mBlurRadiusSeekBar!!.progress = 2
                        mBlurRadiusTv!!.text = getString(R.string.blur_radius) + " " + ledText!!.blurRadius
                        ledScreenSurfaceView!!.blurRadius = 2
                    }
                }
                ledScreenSurfaceView!!.isNeonMode = (isOn)
            }
        })
    }
}
