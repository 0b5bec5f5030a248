/*
 * Edits an LED-style scrolling text display and can record it as a GIF. onCreate binds every
 * control and loads the saved TextScrollData and BorderMarqueeData. Each setup method then shows
 * the stored values and installs a listener that changes the shared mData or mBorderData and
 * reassigns it to mTextScrollView so the preview redraws. Both objects are saved in onPause, which
 * Android runs before the next activity's onCreate, so TextScrollPlayActivity reads the latest
 * settings. GIF export runs on a worker thread: encodeGif attaches an EncodeGifListener that
 * receives frames from the preview, while mEncodingGif and mCancelEncodingGif coordinate the
 * button, cancellation and onDestroy.
 */
package com.symezo.app.ledscreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.transition.TransitionManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.symezo.app.ledscreen.ad.AdManager
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog
import com.symezo.app.ledscreen.models.BorderMarqueeData
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.TextScrollData
import com.symezo.app.ledscreen.utils.DialogUtils
import com.symezo.app.ledscreen.views.TextScrollView
import com.sevenheaven.iosswitch.ShSwitchView
import com.umeng.analytics.MobclickAgent
import com.waynejo.androidndkgif.GifEncoder

import io.github.skyhacker2.colorslider.ColorPickerDialog
import io.github.skyhacker2.colorslider.ColorSelector
import io.github.skyhacker2.colorslider.ColorView

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date

class TextScrollActivity : AppCompatActivity() {
    companion object {
        /**
         * Log tag for the speed, border and GIF encoding messages.
         */
        val TAG = TextScrollActivity::class.java.simpleName
    }

    /**
     * Root of the layout; delayed transitions begun on it animate the showing and hiding of the
     * border and colour-interval panels.
     */
    private lateinit var mRoot : ViewGroup
    private lateinit var mScrollView : ScrollView
    lateinit var mTextScrollView : TextScrollView
    /**
     * Also read by the GIF listener, which puts its speed back after a cancel.
     */
    lateinit var mData : TextScrollData
    /**
     * Loaded in onCreate; every later use dereferences it with !!, so it must be set before any
     * setup method or listener runs.
     */
    var mBorderData : BorderMarqueeData? = null

    private lateinit var mEditText : EditText
    private lateinit var mTextSizeSeekbar : SeekBar
    private lateinit var mTextSizeTv : TextView

    private lateinit var mOrientationGroup : RadioGroup
    private lateinit var mSpeedSeekbar : SeekBar
    private lateinit var mSpeedText : TextView

    private lateinit var mFlashWrapper : View
    private lateinit var mFlashSwitch : ShSwitchView

    private lateinit var mLockScreenSwitch : ShSwitchView

    private lateinit var mSaveImageBtn : Button

    /**
     * Read from preferences in setupBrightnessGroup only to pick the initial radio button; later
     * changes go straight to preferences, not to this field.
     */
    private var mBrightness = 0
    private lateinit var mBrightnessGroup : RadioGroup
    lateinit var mLedFontColorView : ColorView
    lateinit var mLedBgColorView : ColorView
    private lateinit var mBrushsGroup : RadioGroup

    private var mPresetContainer : LinearLayout? = null
    /**
     * Font colour resources for the preset swatches; the setup loop runs over mPersetBgColors.size
     * but indexes this array, so both arrays need the same length.
     */
    private val mPersetFontColors = intArrayOf(R.color.color1Font, R.color.color2Font, R.color.color3Font, R.color.color4Font, R.color.color5Font, R.color.color6Font)
    private val mPersetBgColors = intArrayOf(R.color.color1Bg, R.color.color2Bg, R.color.color3Bg, R.color.color4Bg, R.color.color5Bg, R.color.color6Bg)

    private lateinit var mBorderSwitch : ShSwitchView
    private lateinit var mBorderWrapper : LinearLayout
    lateinit var mBorderPrimaryColorView : ColorView
    lateinit var mBorderAccentColorView : ColorView
    private lateinit var mBorderWidthSeekBar : SeekBar
    private lateinit var mBorderSpeedSeekBar : SeekBar
    private lateinit var mBorderRadiusSeekBar : SeekBar
    private lateinit var mChangeColorSwitch : ShSwitchView
    private lateinit var mChangeColorIntervalTv : TextView
    private lateinit var mChangeColorIntervalSeekBar : SeekBar
    private lateinit var mChangeColorIntervalContainer : View


    /**
     * Finds the position of mData.speed in SPEEDS by exact equality. A speed not in the table
     * gives 0, so the seek bar falls back to the first step. For example, a speed equal to
     * SPEEDS[2] returns 2, and the label then shows step 3.
     */
    private fun getSpeedIndex() : Int {
        val size = TextScrollData.SPEEDS.size
        for(i in 0 until size){
            val speed = TextScrollData.SPEEDS[i]
            if(speed == mData.speed){
                return i
            }
        }
        return 0
    }

    /**
     * Set by a tap during encoding or by onDestroy; EncodeGifListener checks it on each frame and,
     * when true, stops and deletes the partial file.
     */
    internal var mCancelEncodingGif = false
    /**
     * True from the tap that starts encoding until the listener finishes or cancels; a tap while
     * it is true cancels instead of starting a second job.
     */
    internal var mEncodingGif = false   // progressing
    /**
     * Builds the time-stamped part of the GIF file name, giving names of the form
     * Text-yyyy-MM-dd-HHmmss.gif.
     */
    internal var mDateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_scroll)
        mRoot = findViewById(R.id.root)
        mScrollView = findViewById(R.id.scrollView)
        mTextScrollView = findViewById(R.id.textScrollView)
        mEditText = findViewById(R.id.text)
        mTextSizeSeekbar = findViewById(R.id.textSizeSeekbar)
        mTextSizeTv = findViewById(R.id.textSizeTv)

        mOrientationGroup = findViewById(R.id.orientationGroup)
        mSpeedSeekbar = findViewById(R.id.speedSeekbar)
        mSpeedText = findViewById(R.id.speedText)
        mFlashSwitch = findViewById(R.id.switchFlash)
        mFlashWrapper = findViewById(R.id.flashWrapper)
        mBrightnessGroup = findViewById(R.id.brightness)
        mLedFontColorView = findViewById(R.id.led_font_color)
        mLedBgColorView = findViewById(R.id.led_bg_color)
        mBrushsGroup = findViewById(R.id.brushGroup)
        mSaveImageBtn = findViewById(R.id.saveImage)

        mLockScreenSwitch = findViewById(R.id.switchLockScreen)

        mBorderSwitch = findViewById(R.id.switchBorder)
        mBorderWrapper = findViewById(R.id.borderColorWrapper)
        mBorderPrimaryColorView = findViewById(R.id.borderPrimaryColor)
        mBorderAccentColorView = findViewById(R.id.borderAccentColor)
        mBorderWidthSeekBar = findViewById(R.id.borderWidth)
        mBorderSpeedSeekBar = findViewById(R.id.borderSpeed)
        mBorderRadiusSeekBar = findViewById(R.id.borderRadius)

        mChangeColorSwitch = findViewById(R.id.enableChangeColor)
        mChangeColorIntervalTv = findViewById(R.id.changeColorIntervalTv)
        mChangeColorIntervalSeekBar = findViewById(R.id.changeColorIntervalSeekBar)
        mChangeColorIntervalContainer = findViewById(R.id.changeColorIntervalContainer)

        // Both objects must be loaded before the setup calls below, which all read them to show
        // stored values.
        mData = TextScrollData.getData(this)
        mBorderData = BorderMarqueeData.getTextScrollData(this)

        mTextScrollView.textScrollData = mData
        mTextScrollView.setBorderMarqueeData(mBorderData)

        // Each setup shows the stored value before adding its listener, so restoring values does
        // not fire a radio or switch listener, and the seek bar listeners ignore changes that are
        // not fromUser.
        setupEditText()
        setupSpeed()
        setUpOrientation()
        setupLedTextColor()
        setupPersetColors()
        setupBrightnessGroup()
        setupBrushs()
        setupFlashSwitch()
        setupLockScreenSwitch()
        setupAd()
        setupSaveImageBtn()
        setUpTextSize()
        setupBorder()
        setupChangeColor()

        // The preview doubles as the play button; disableScreen clears this flag during GIF
        // encoding so playback cannot start meanwhile.
        mTextScrollView.isClickable = true
        mTextScrollView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // start play mode
                if(mBorderData!!.isEnable && !Constants.isPro(this@TextScrollActivity)){
                    val tips = resources.getString(R.string.border_marquee_pro_tips)
                    DialogUtils.showUpgradeProDialog(this@TextScrollActivity, tips)
                }else{
                    val intent = Intent(this@TextScrollActivity, TextScrollPlayActivity::class.java)
                    startActivity(intent)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Saving here rather than on each change still persists every edit before the play
        // activity opens or the screen is left.
        mData.save(this)
        mBorderData?.let { BorderMarqueeData.saveTextScrollData(this, it) }
    }

    private fun setupEditText() {
        mEditText.setText(mData.text)
        mEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke replaces the whole text and re-sends mData, so the preview
                // follows typing character by character.
                mData.text = s.toString()
                mTextScrollView.textScrollData = mData
            }

        } )
    }

    private fun setupSpeed(){
        // Progress maps one-to-one onto SPEEDS indices, from 0 to SPEEDS.size-1.
        mSpeedSeekbar.max = TextScrollData.SPEEDS.size-1
        var speedIndex = getSpeedIndex()
        if(speedIndex < 0) speedIndex = 0
        mSpeedText.text = String.format("%s %d", getString(R.string.speed), speedIndex+1)
        mSpeedSeekbar.progress = speedIndex

        mSpeedSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    // Defaults to the first speed if progress were ever past the table; a drag
                    // within max always takes the indexed entry.
                    var speed = TextScrollData.SPEEDS[0]
                    if(progress < TextScrollData.SPEEDS.size){
                        speed = TextScrollData.SPEEDS[progress]
                    }
                    Log.d(TAG, "speed "+ speed)

                    mData.speed = speed
                    // The label shows a 1-based step number, not the speed value itself.
                    mSpeedText.text = String.format("%s %d", getString(R.string.speed), progress+1)
                    mTextScrollView.textScrollData = mData
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    private fun setUpOrientation(){
        // A stored direction that matches none of the three leaves no button checked.
        val direction = mData.direction
        if(direction == TextScrollData.LEFT ){
            mOrientationGroup.check(R.id.radioLeft)
        }else if(direction == TextScrollData.RIGHT){
            mOrientationGroup.check(R.id.radioRight)
        }else if(direction == TextScrollData.STATIC){
            mOrientationGroup.check(R.id.radioCenter)
        }

        mOrientationGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // The flash row is shown only for the static direction, mirroring what
                // setupFlashSwitch does at start-up.
                when(checkedId){
                    R.id.radioCenter -> {
                        mData.direction = TextScrollData.STATIC
                        mFlashWrapper.visibility = View.VISIBLE
                    }
                    R.id.radioLeft -> {
                        mData.direction = TextScrollData.LEFT
                        mFlashWrapper.visibility = View.GONE
                    }
                    R.id.radioRight -> {
                        mData.direction = TextScrollData.RIGHT
                        mFlashWrapper.visibility = View.GONE
                    }
                    else -> {
                        // Unknown ids fall back to left scrolling without changing the flash row's
                        // visibility.
                        mData.direction = TextScrollData.LEFT
                    }
                }

                mTextScrollView.textScrollData = mData
            }
        })
    }

    private fun setupPersetColors(){
        // Rebuilds the preset row from scratch; removeAllViews keeps repeated calls from
        // duplicating swatches.
        val persetContainer = findViewById<LinearLayout>(R.id.preset_color_container)
        persetContainer.removeAllViews()
        for(i in 0 until mPersetBgColors.size){
            val colorView = LayoutInflater.from(this).inflate(R.layout.perset_color_view, persetContainer, false) as ColorView
            colorView.setColor(ContextCompat.getColor(this, mPersetFontColors[i]))
            persetContainer.addView(colorView)
            // A swatch starts selected only when the saved font colour equals its colour and the
            // background is black, because every preset pairs its font colour with a black
            // background.
            if(mData.fontColor == ContextCompat.getColor(this, mPersetFontColors[i])){
                if(mData.bgColor == Color.BLACK)
                    colorView.setSelected(true)
            }

            colorView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // Tapping an already selected swatch does nothing. Otherwise it becomes the
                    // only selected swatch, and the custom font and background colour views are
                    // updated to match.
                    if(!v.isSelected){
                        v.setSelected(true)
                        val fontColor = ContextCompat.getColor(this@TextScrollActivity, mPersetFontColors[i])
                        mData.fontColor = fontColor
                        mData.bgColor = Color.BLACK
                        mLedFontColorView.setColor(fontColor)
                        mLedBgColorView.setColor(Color.BLACK)
                        // This i shadows the outer swatch index; the loop walks every swatch to
                        // deselect all but the tapped one.
                        for(i in 0 until persetContainer.childCount){
                            if(persetContainer.getChildAt(i) != v) {
                                if (persetContainer.getChildAt(i).isSelected)
                                    persetContainer.getChildAt(i).isSelected = false
                            }
                        }
                        mTextScrollView.textScrollData = mData
                    }
                }
            })
        }
    }

    /**
     * Both colour views are marked selected so they show as active; tapping either opens a colour
     * picker.
     */
    private fun setupLedTextColor(){
        mLedFontColorView.setColor(mData.fontColor)
        mLedFontColorView.setSelected(true)
        mLedBgColorView.setColor(mData.bgColor)
        mLedBgColorView.setSelected(true)

        mLedFontColorView.setOnClickListener(LedTextColorClickListener())
        mLedBgColorView.setOnClickListener(LedBgColorClickListener())
    }

    private fun setupBrightnessGroup(){
        // Brightness lives in shared preferences rather than in mData, under the key
        // TextScrollPlayActivity reads to decide on full brightness.
        val preference = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        mBrightness = preference.getInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
        // Any stored value other than BRIGHTNESS_MAX selects the phone-brightness option.
        if(mBrightness == Constant.BRIGHTNESS_MAX){
            mBrightnessGroup.check(R.id.brightness_max)
        }else{
            mBrightnessGroup.check(R.id.brightness_phone)
        }

        // One editor is reused for every change, and apply writes it without blocking the UI
        // thread.
        val editor = preference.edit()
        mBrightnessGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when(checkedId){
                    R.id.brightness_max -> {
                        editor.putInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
                        editor.apply()
                    }
                    R.id.brightness_phone -> {
                        editor.putInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_PHONE)
                        editor.apply()
                    }
                }
                mTextScrollView.textScrollData = mData
            }
        })
    }

    private fun setupBrushs(){
        // As with the direction, an unrecognised brush leaves no radio button checked.
        val brush = mData.brush
        if(brush == TextScrollData.BRUSH_NORMAL ){
            mBrushsGroup.check(R.id.brushNormal)
        }else if(brush == TextScrollData.BRUSH_BLUR){
            mBrushsGroup.check(R.id.brushBlur)
        }else if(brush == TextScrollData.BRUSH_NEON){
            mBrushsGroup.check(R.id.brushNeon)
        }

        mBrushsGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when(checkedId){
                    R.id.brushNormal -> {
                        mData.brush = TextScrollData.BRUSH_NORMAL
                    }
                    R.id.brushBlur -> {
                        mData.brush = TextScrollData.BRUSH_BLUR
                    }
                    R.id.brushNeon -> {
                        mData.brush = TextScrollData.BRUSH_NEON
                    }
                }

                // Ids outside the three cases leave the brush as it was but still refresh the
                // preview.
                mTextScrollView.textScrollData = mData
            }
        })
    }

    private fun setupFlashSwitch(){
        // Matches the orientation listener: the flash row is shown only when the direction is
        // centre.
        if(mData.direction != TextScrollData.STATIC)
            mFlashWrapper.visibility = View.GONE
        mFlashSwitch.setOn(mData.isFlash)
        mFlashSwitch.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener{
            override fun onSwitchStateChange(isOn: Boolean) {
                // The flash setting is kept in mData even while its row is hidden for the
                // scrolling directions.
                mData.isFlash = isOn
            mTextScrollView.textScrollData = mData
            }
        })
    }

    private fun setupLockScreenSwitch(){
        // The switch is on only when the stored lock-screen type is Text; turning it off stores
        // None.
        mLockScreenSwitch.setOn(Constants.getLockScreenType(this) == Constants.LockScreenType.Text)
        mLockScreenSwitch.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener{
            override fun onSwitchStateChange(isOn: Boolean) {
                Constants.setLockScreenType(this@TextScrollActivity,if(isOn) Constants.LockScreenType.Text else Constants.LockScreenType.None)
                if(isOn){
                    // show lock screen permission guidance
                    Constants.showLockScreenPermissionDialog(this@TextScrollActivity)
                }
            }
        })
    }

    private fun setupAd() {
        // A banner is added only when ads are enabled, the ad type is the banner and a provider
        // exists.
        if (Constants.isShowAd() && Constants.getQqAdType() == Constants.QQ_AD_TYPE_BANNER && AdManager.adProvider != null) {
            AdManager.adProvider!!.addBanner(findViewById<FrameLayout>(R.id.adContainer), this)
        }
    }

    private fun setUpTextSize(){
        // Progress is the offset from MIN_FONT_SIZE, so the bar spans MIN_FONT_SIZE to
        // MAX_FONT_SIZE. For example, with a minimum of 10, a saved size of 24 gives progress 14,
        // and dragging to 20 sets size 30.
        mTextSizeSeekbar.max = TextScrollData.MAX_FONT_SIZE - TextScrollData.MIN_FONT_SIZE
        // A saved size below the minimum is shown at progress 0, but mData keeps the stored size
        // until the user drags.
        if(mData.fontSize - TextScrollData.MIN_FONT_SIZE >= 0)
            mTextSizeSeekbar.progress = mData.fontSize - TextScrollData.MIN_FONT_SIZE
        else
            mTextSizeSeekbar.progress = 0
        // The label shows the actual size, not the progress.
        mTextSizeTv.text = String.format("%s %d", getString(R.string.text_size), mData.fontSize)
        mTextSizeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    mTextSizeTv.text = String.format("%s %d", getString(R.string.text_size), TextScrollData.MIN_FONT_SIZE+progress)
                    mData.fontSize = TextScrollData.MIN_FONT_SIZE+progress
                    mTextScrollView.textScrollData = mData
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

    }

    private fun setupBorder(){
        Log.d(TAG, "color: "+ mBorderData!!.primaryColor + " "+ mBorderData!!.accentColor)
        mBorderSwitch.setOn(mBorderData!!.isEnable)
        mBorderWrapper.visibility = if(mBorderData!!.isEnable) View.VISIBLE else View.GONE
        mBorderPrimaryColorView.setColor(mBorderData!!.primaryColor)
        mBorderAccentColorView.setColor(mBorderData!!.accentColor)
        mBorderPrimaryColorView.setSelected(true)
        mBorderAccentColorView.setSelected(true)
        // After the conversions below, speed covers 1 to 11, width ratio 0.01 to 0.06 and radius
        // ratio 0.00 to 0.50.
        mBorderSpeedSeekBar.max = 10
        mBorderWidthSeekBar.max = 5
        mBorderRadiusSeekBar.max = 50

        // These are the inverse of the listener's conversions: width and speed are stored one step
        // above progress, radius as progress/100. For example, widthRatio 0.03 gives progress 2,
        // and (2+1)/100 returns 0.03.
        mBorderWidthSeekBar.progress = (mBorderData!!.widthRatio * 100).toInt() - 1
        mBorderSpeedSeekBar.progress = mBorderData!!.speed.toInt() - 1
        mBorderRadiusSeekBar.progress = (mBorderData!!.radiusRatio * 100).toInt()

        // With the border marquee on, the view's background is removed; the switch listener puts
        // R.drawable.border back when it is turned off.
        if(mBorderData!!.isEnable){
            mTextScrollView.setBackgroundDrawable(null)
        }

        mBorderSwitch.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener{
            override fun onSwitchStateChange(isOn: Boolean) {
                // Must run before the visibility change below for that change to animate.
                TransitionManager.beginDelayedTransition(mRoot)
                mBorderData!!.isEnable = isOn
                mBorderWrapper.visibility = if(mBorderData!!.isEnable) View.VISIBLE else View.GONE
                mTextScrollView.setBorderMarqueeData(mBorderData)
                if(!isOn){
                    mTextScrollView.setBackgroundResource(R.drawable.border)
                }else{
                    mTextScrollView.setBackgroundDrawable(null)
                }
            }
        })

        mBorderPrimaryColorView.setOnClickListener(BorderPrimaryColorClickListener())
        mBorderAccentColorView.setOnClickListener(BorderAccentColorClickListener())

        // shared by the width, speed and radius seek bars
        val listener = object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    // The shared listener tells the bars apart by identity and pushes the whole
                    // border object after each change.
                    if(seekBar == mBorderWidthSeekBar){
                        mBorderData!!.widthRatio = (progress+1)/100.0f
                        mTextScrollView.setBorderMarqueeData(mBorderData)
                    }else if(seekBar == mBorderSpeedSeekBar){
                        mBorderData!!.speed = (progress+1).toFloat()
                        mTextScrollView.setBorderMarqueeData(mBorderData)
                    }else if(seekBar == mBorderRadiusSeekBar){
                        mBorderData!!.radiusRatio = progress/100.0f
                        mTextScrollView.setBorderMarqueeData(mBorderData)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        }

        mBorderWidthSeekBar.setOnSeekBarChangeListener(listener)
        mBorderSpeedSeekBar.setOnSeekBarChangeListener(listener)
        mBorderRadiusSeekBar.setOnSeekBarChangeListener(listener)
    }

    /**
     * Sizing happens here because the preview's height is only known after layout.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus){
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            windowManager.defaultDisplay.getSize(point)

            val height = mTextScrollView.height
            // Width is the height scaled by the screen's long-to-short side ratio in either
            // orientation, so the preview takes the full-screen aspect. For example, a 1920x1080
            // display and a 300 px tall preview give 1920/1080*300, about 533 px.
            var width = if(point.x > point.y) point.x*1.0f/point.y * height else point.y*1.0f/point.x * height
            val layoutParams = mTextScrollView.layoutParams
            layoutParams.width = width.toInt()
            mTextScrollView.layoutParams = layoutParams
            // The preview is made visible only after it has been sized.
            mTextScrollView.visibility = View.VISIBLE
        }
    }

    private fun setupSaveImageBtn() {
        mSaveImageBtn.setOnClickListener(SaveImageClickListener())
    }

    /**
     * Locks the text input and the preview tap during encoding and shows the hover view;
     * enableScreen undoes each step.
     */
    private fun disableScreen() {
        mTextScrollView.isClickable = false
        mEditText.isEnabled = false
        val hover = findViewById<View>(R.id.hover)
        hover.visibility = View.VISIBLE
    }

    fun enableScreen() {
        mTextScrollView.isClickable = true
        mEditText.isEnabled = true
        val hover = findViewById<View>(R.id.hover)
        hover.visibility = View.GONE
    }

    /**
     * Runs on the worker thread started by SaveImageClickListener, so UI changes go through
     * runOnUiThread.
     */
    fun encodeGif() {
        runOnUiThread { disableScreen() }
        try {
            val filename = "Text-" + mDateFormat.format(Date()) + ".gif"
            // The GIF is written into Constants.appFolder at the preview's bitmap size.
            val path = File(Constants.appFolder, filename).absolutePath
            val encoder = GifEncoder()
            encoder.init(mTextScrollView.bitmapWidth, mTextScrollView.bitmapHeight, path,
                    GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST)

            // Speed is captured so the cancel path can restore it.
            val speed = mData.speed
            // Restarting makes the recording begin at the start of the text; frames then arrive
            // through EncodeGifListener.onUpdate until a full pass ends or the job is cancelled.
            mTextScrollView.restart()
            mTextScrollView.onUpdateListener = EncodeGifListener(encoder, path, speed)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // The GIF file could not be created, so the screen is given back for another try.
            mEncodingGif = false
            runOnUiThread { enableScreen() }
        }

    }

    /**
     * Does nothing for null or a missing file; otherwise registers the GIF through
     * Constants.insertGifToMedia and opens a preview dialog.
     */
    fun shareGif(gifFile: File?) {
        if (gifFile != null) {
            if (gifFile.exists()) {
                Constants.insertGifToMedia(this, gifFile)
                var dialog = GifPreviewDialog()
                dialog.gifPath = gifFile.absolutePath
                dialog.show(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener sees this flag on the next frame and tears down encoding, deleting the
        // partial file.
        mCancelEncodingGif = true
    }

    private fun setupChangeColor(){
        // The interval seek bar indexes COLOR_INTERVAL the same way the speed bar indexes SPEEDS.
        mChangeColorIntervalSeekBar.max = TextScrollData.COLOR_INTERVAL.size - 1
        val changeColorIntervalIndex = mData.getChangeColorIntervalIndex()
        mChangeColorIntervalSeekBar.progress = changeColorIntervalIndex
        mChangeColorIntervalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    // Progress outside the table is ignored rather than clamped.
                    if(progress < TextScrollData.COLOR_INTERVAL.size){
                        mData.changeColorInterval = TextScrollData.COLOR_INTERVAL[progress]
                        mTextScrollView.textScrollData = mData
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        mChangeColorSwitch.setOn(mData.isChangeColorEnable)
        mChangeColorSwitch.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener{
            override fun onSwitchStateChange(isOn: Boolean) {
                mData.isChangeColorEnable = isOn
                mTextScrollView.textScrollData = mData
                TransitionManager.beginDelayedTransition(mRoot)
                mChangeColorIntervalContainer.visibility = if(mData.isChangeColorEnable) View.VISIBLE else View.GONE
            }
        })

        // The container's visibility follows the stored switch state on entry; the switch listener
        // keeps it in step afterwards.
        mChangeColorIntervalContainer.visibility = if(mData.isChangeColorEnable) View.VISIBLE else View.GONE
    }

    /**
     * Handles the save button: it needs storage permission and a non-empty text, and it toggles
     * between starting and cancelling an encoding.
     */
    inner class SaveImageClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (ActivityCompat.checkSelfPermission(this@TextScrollActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without permission it only requests it, with request code 2000, and returns; the
                // user has to tap again once it is granted.
                ActivityCompat.requestPermissions(this@TextScrollActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2000)
                return
            }
            // An empty text produces no GIF and no feedback.
            if (TextUtils.isEmpty(mData.text)) {
                return
            }
            if (mEncodingGif) {
                mCancelEncodingGif = true
                return
            }
            MobclickAgent.onEvent(this@TextScrollActivity, "GIF_TEXT")
            // The flags are set before the worker thread starts, so encodeGif() always starts with
            // the cancel flag cleared and a quick second tap only cancels.
            mEncodingGif = true
            mCancelEncodingGif = false
            Thread {
                encodeGif()
            }.start()
        }
    }

    /**
     * Receives each preview frame while encoding and is the only place the encoder is closed, on
     * either cancel or completion.
     */
    inner class EncodeGifListener(private val gifEncoder: GifEncoder,
                                  private val filePath: String,
                                  private val lastSpeed: Float)
        : TextScrollView.OnUpdateListener {

        /**
         * count is only used in the log line; intervalCount sums intervals since the last written
         * frame.
         */
        private var count = 0
        private var intervalCount: Long = 0

        /**
         * Frames are sampled, not all written. For example, with an update interval of 40 the sum
         * reaches 40, 80 and then 120, so every third frame is written with delay 100, and the 20
         * over the threshold is dropped on reset.
         */
        override fun onUpdate(bitmap: Bitmap?, interval: Long, progress: Int, finishedOne: Boolean) {
            ++count
            intervalCount += interval
            Log.d(TAG, "encode gif $count progress $progress interval $interval")
            // The cancel check comes first, so a cancelled job writes no further frames.
            if (mCancelEncodingGif) {
                gifEncoder.close()
                mEncodingGif = false
                val file = File(filePath)
                if (file.exists()) {
                    file.delete()
                }
                mTextScrollView!!.onUpdateListener = null

                // reset speed
                mData.speed = lastSpeed
                mTextScrollView!!.textScrollData = mData
                runOnUiThread {
                    mSaveImageBtn!!.setText(R.string.save_image)
                    enableScreen()
                    Toast.makeText(this@TextScrollActivity, R.string.cancel_encoding_gif,
                            Toast.LENGTH_SHORT).show()
                }
                return
            }

            if (!finishedOne) {
                if (intervalCount >= 100) {
                    intervalCount = 0
                    gifEncoder.encodeFrame(bitmap, 100)
                    runOnUiThread {
                        // The button text shows the progress through the saving_image format
                        // string.
                        mSaveImageBtn!!.setText(getString(R.string.saving_image, progress))
                    }
                }
            } else {
                // finishedOne ends the recording: the encoder is closed and the listener removed
                // so later frames are not encoded, then the finished GIF is previewed on the UI
                // thread.
                gifEncoder.close()
                mEncodingGif = false
                mTextScrollView!!.onUpdateListener = null
                runOnUiThread {
                    mSaveImageBtn!!.setText(R.string.save_image)
                    enableScreen()
                    shareGif(File(filePath))
                    Toast.makeText(this@TextScrollActivity,
                            getString(R.string.encode_gif_success) + filePath, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Opens a picker for the font colour. Each change applies at once and clears every preset
     * selection, because a custom colour may not match a preset.
     */
    inner class LedTextColorClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = ColorPickerDialog.Builder(this@TextScrollActivity)
            builder.setColor(mLedFontColorView!!.color)
            builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    mData.fontColor = color
                    mLedFontColorView!!.color = color
                    val container = findViewById<LinearLayout>(R.id.preset_color_container)
                    for (i in 0 until container.childCount) {
                        (container.getChildAt(i) as ColorView).setSelectedWithNoAnimation(false)
                    }
                    mTextScrollView!!.textScrollData = mData
                }
            })
            builder.setBackgroundColor(ContextCompat.getColor(this@TextScrollActivity, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }
    }

    /**
     * Background counterpart of LedTextColorClickListener; it also clears the presets, which
     * assume a black background.
     */
    inner class LedBgColorClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = ColorPickerDialog.Builder(this@TextScrollActivity)
            builder.setColor(mLedBgColorView!!.color)
            builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    mData.bgColor = color
                    mLedBgColorView!!.color = color
                    val container = findViewById<LinearLayout>(R.id.preset_color_container)
                    for (i in 0 until container.childCount) {
                        (container.getChildAt(i) as ColorView).setSelectedWithNoAnimation(false)
                    }
                    mTextScrollView!!.textScrollData = mData
                }
            })
            builder.setBackgroundColor(ContextCompat.getColor(this@TextScrollActivity, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }

    }

    /**
     * Picker for the border's primary colour; changes go straight to mBorderData and the preview
     * and leave the presets alone.
     */
    inner class BorderPrimaryColorClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = ColorPickerDialog.Builder(this@TextScrollActivity)
            builder.setColor(mBorderPrimaryColorView!!.color)
            builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    mBorderData!!.primaryColor = color
                    mBorderPrimaryColorView!!.color = color
                    mTextScrollView!!.setBorderMarqueeData(mBorderData)
                }
            })
            builder.setBackgroundColor(ContextCompat.getColor(this@TextScrollActivity, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }
    }

    /**
     * Picker for the border's accent colour, working like BorderPrimaryColorClickListener.
     */
    inner class BorderAccentColorClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = ColorPickerDialog.Builder(this@TextScrollActivity)
            builder.setColor(mBorderAccentColorView!!.color)
            builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    mBorderData!!.accentColor = color
                    mBorderAccentColorView!!.color = color
                    mTextScrollView!!.setBorderMarqueeData(mBorderData)
                }
            })
            builder.setBackgroundColor(ContextCompat.getColor(this@TextScrollActivity, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }

    }

}
