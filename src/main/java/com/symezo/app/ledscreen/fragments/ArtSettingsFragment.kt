/*
 * Runs a settings screen for the art text display. Canvas size, speed and the scroll flag come
 * from public fields the host sets before the view is built, and border marquee settings are
 * loaded from storage. The fragment binds these values to radio buttons, seek bars and switches,
 * and reports each user change to the host through Listener. The border data object is loaded in
 * onCreateView, changed in place by the border controls and saved in onPause. The lock screen
 * switch writes through Constants, not the listener. Every setup method dereferences view fields
 * with !!, so it only works after onCreateView has looked those views up.
 */
package com.symezo.app.ledscreen.fragments

import android.os.Bundle
import android.support.transition.TransitionManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.BorderMarqueeData
import com.sevenheaven.iosswitch.ShSwitchView

import io.github.skyhacker2.colorslider.ColorPickerDialog
import io.github.skyhacker2.colorslider.ColorView

class ArtSettingsFragment : Fragment() {
  /**
   * Host callbacks; while null, changes are kept only in this fragment's fields.
   */
  var listener: Listener? = null
  /**
   * Read once by setupSpeed when the view is built and updated when a drag ends; the seek bar
   * limits it to 0..50.
   */
  var speed: Int = 0
  var orientaion: Int = 0
  var isScroll: Boolean = false

  private var mRoot: ViewGroup? = null
  private var mCanvasSizeGroup: RadioGroup? = null
  private var mSpeedSeekbar: SeekBar? = null
  private var mSpeedText: TextView? = null
  private var mScrollSwitch: ShSwitchView? = null
  private var mLockScreenSwitch: ShSwitchView? = null

  /**
   * One object shared with the listener and changed in place by the border controls, so the host
   * sees edits through the same reference.
   */
  private var mBorderData: BorderMarqueeData? = null
  private var mBorderSwitch: ShSwitchView? = null
  private var mBorderWrapper: LinearLayout? = null
  private var mBorderPrimaryColorView: ColorView? = null
  private var mBorderAccentColorView: ColorView? = null
  private var mBorderWidthSeekBar: SeekBar? = null
  private var mBorderSpeedSeekBar: SeekBar? = null
  private var mBorderRadiusSeekBar: SeekBar? = null

  /**
   * Values 1, 2 and 3 map to the radio ids one, two and three; any other value leaves no button
   * checked at start.
   */
  var canvasSize: Int = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onPause() {
    // The data is null if the view was never created, so nothing is saved in that case.
    if (mBorderData != null) {
      BorderMarqueeData.saveArtScrollData(context!!, mBorderData!!)
    }
    super.onPause()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Because the view is inflated with a null parent, the layout_ attributes on the layout's root
    // are not applied.
    val root = inflater.inflate(R.layout.fragment_art_settings, null, false)
    mRoot = root as ViewGroup

    mCanvasSizeGroup = root.findViewById(R.id.canvasSizeGroup)
    mSpeedText = root.findViewById(R.id.speedText)
    mSpeedSeekbar = root.findViewById(R.id.speedSeekbar)
    mScrollSwitch = root.findViewById(R.id.switchScroll)
    mLockScreenSwitch = root.findViewById(R.id.switchLockScreen)

    mBorderSwitch = root.findViewById(R.id.switchBorder)
    mBorderWrapper = root.findViewById(R.id.borderColorWrapper)
    mBorderPrimaryColorView = root.findViewById(R.id.borderPrimaryColor)
    mBorderAccentColorView = root.findViewById(R.id.borderAccentColor)
    mBorderWidthSeekBar = root.findViewById(R.id.borderWidth)
    mBorderSpeedSeekBar = root.findViewById(R.id.borderSpeed)
    mBorderRadiusSeekBar = root.findViewById(R.id.borderRadius)

    // This must run before setupBorder, which dereferences the data with !!.
    mBorderData = BorderMarqueeData.getArtScrollData(context!!)

    // Hands the loaded border data to the host once, before any edit, so the host can draw the
    // border straight away.
    listener?.onBorderDataChanged(this, mBorderData)

    setupCanvasSize()
    setupSpeed()
    setupScroll()
    setupLockScreenSwitch()
    setupBorder()
    return root
  }

  private fun setupSpeed() {
    mSpeedText!!.text = String.format("%s %d", getString(R.string.speed), speed)
    mSpeedSeekbar!!.max = 50
    mSpeedSeekbar!!.progress = speed
    mSpeedSeekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onStartTrackingTouch(seekBar: SeekBar) {

      }

      override fun onProgressChanged(
          seekBar: SeekBar,
          progress: Int,
          fromUser: Boolean
      ) {
        // The label follows the thumb while the user drags, but the host is only told when the
        // drag ends.
        if (fromUser) {
          mSpeedText!!.text = String.format("%s %d", getString(R.string.speed), progress)
        }
      }

      override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Skips the callback when the value did not change; dragging from 10 to 20 and back to 10
        // reports nothing.
        if (this@ArtSettingsFragment.speed != seekBar.progress) {
          this@ArtSettingsFragment.speed = seekBar.progress
          listener?.onSpeedChanged(this@ArtSettingsFragment, speed)
        }
      }
    })
  }

  private fun setupScroll() {
    // The initial state is set before the listener is attached, so it is not reported back as a
    // user change.
    mScrollSwitch!!.setOn(isScroll)
    mScrollSwitch!!.setOnSwitchStateChangeListener { isOn ->
      this@ArtSettingsFragment.isScroll = isOn
      listener?.onScrollChanged(this@ArtSettingsFragment, isOn)
    }
  }

  private fun setupCanvasSize() {
    if (canvasSize == 1) {
      mCanvasSizeGroup!!.check(R.id.one)
    } else if (canvasSize == 2) {
      mCanvasSizeGroup!!.check(R.id.two)
    } else if (canvasSize == 3) {
      mCanvasSizeGroup!!.check(R.id.three)
    }
    // This is attached after the initial check, so the starting selection does not fire it. Any
    // checked id reaches the callback; an id outside the three sends the old size unchanged.
    mCanvasSizeGroup!!.setOnCheckedChangeListener { group, checkedId ->
      if (checkedId == R.id.one) {
        this@ArtSettingsFragment.canvasSize = 1
      } else if (checkedId == R.id.two) {
        this@ArtSettingsFragment.canvasSize = 2
      } else if (checkedId == R.id.three) {
        this@ArtSettingsFragment.canvasSize = 3
      }
      listener?.onCanvasSizeChanged(this@ArtSettingsFragment, canvasSize)
    }
  }

  private fun setupLockScreenSwitch() {
    // The switch is on only when the stored lock screen type is ArtText.
    mLockScreenSwitch!!.setOn(Constants.getLockScreenType(activity!!) == Constants.LockScreenType.ArtText)
    mLockScreenSwitch!!.setOnSwitchStateChangeListener { isOn ->
      Constants.setLockScreenType(
          activity!!,
          if (isOn)
            Constants.LockScreenType.ArtText
          else
            Constants.LockScreenType.None
      )
      if (isOn) {
        // The permission dialog opens only when the switch is turned on, not when it is turned
        // off.
        Constants.showLockScreenPermissionDialog(activity!!)
      }
    }
  }

  private fun setupBorder() {
    Log.d(TAG, "color: ${mBorderData!!.primaryColor} ${mBorderData!!.accentColor}")
    mBorderSwitch!!.setOn(mBorderData!!.isEnable)
    mBorderWrapper!!.visibility = if (mBorderData!!.isEnable) View.VISIBLE else View.GONE
    mBorderPrimaryColorView!!.setColor(mBorderData!!.primaryColor)
    mBorderAccentColorView!!.setColor(mBorderData!!.accentColor)
    mBorderPrimaryColorView!!.setSelected(true)
    mBorderAccentColorView!!.setSelected(true)
    mBorderSpeedSeekBar!!.max = 10
    mBorderWidthSeekBar!!.max = 5
    mBorderRadiusSeekBar!!.max = 50
    // Width progress is ratio × 100 − 1, so the 0..5 bar covers ratios 0.01..0.06. The listener
    // reverses this: progress 4 gives (4 + 1) / 100 = 0.05.
    mBorderWidthSeekBar!!.progress = (mBorderData!!.widthRatio * 100).toInt() - 1
    // Speed 1..11 maps to progress 0..10; for example, speed 3 shows as progress 2.
    mBorderSpeedSeekBar!!.progress = mBorderData!!.speed.toInt() - 1
    // The radius has no offset: progress 0..50 means a ratio of 0.00..0.50.
    mBorderRadiusSeekBar!!.progress = (mBorderData!!.radiusRatio * 100).toInt()
    mBorderSwitch!!.setOnSwitchStateChangeListener { isOn ->
      TransitionManager.beginDelayedTransition(mRoot!!)
      mBorderData!!.isEnable = isOn
      mBorderWrapper!!.visibility =
          if (mBorderData!!.isEnable) View.VISIBLE else View.GONE
      listener?.onBorderDataChanged(this@ArtSettingsFragment, mBorderData)
    }

    mBorderPrimaryColorView!!.setOnClickListener {
      // Each click builds a new dialog, seeded with the swatch's current color.
      val builder = ColorPickerDialog.Builder(context)
      builder.setColor(mBorderPrimaryColorView!!.color)
      // Each picked color updates the shared data, the swatch and the host right away; it is
      // written to storage only in onPause.
      builder.setOnColorChangedListener { color ->
        mBorderData!!.primaryColor = color
        mBorderPrimaryColorView!!.setColor(color)
        listener?.onBorderDataChanged(this@ArtSettingsFragment, mBorderData)
      }
      builder.setBackgroundColor(ContextCompat.getColor(context!!, R.color.dialogBgColor))
      builder.setPresetColors(Constants.colors)
      builder.create().show()
    }
    mBorderAccentColorView!!.setOnClickListener {
      val builder = ColorPickerDialog.Builder(context)
      builder.setColor(mBorderAccentColorView!!.color)
      builder.setOnColorChangedListener { color ->
        mBorderData!!.accentColor = color
        mBorderAccentColorView!!.setColor(color)
        listener?.onBorderDataChanged(this@ArtSettingsFragment, mBorderData)
      }
      builder.setBackgroundColor(ContextCompat.getColor(context!!, R.color.dialogBgColor))
      builder.setPresetColors(Constants.colors)
      builder.create().show()
    }

    // One listener serves all three border bars and tells them apart by reference identity.
    val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
          if (seekBar === mBorderWidthSeekBar) {
            mBorderData!!.widthRatio = (progress + 1) / 100f
          } else if (seekBar === mBorderSpeedSeekBar) {
            mBorderData!!.speed = (progress + 1).toFloat()
          } else if (seekBar === mBorderRadiusSeekBar) {
            mBorderData!!.radiusRatio = progress / 100f
          }
          // Unlike the main speed bar, this notifies the host on every step of a drag, not only
          // when the drag ends.
          listener?.onBorderDataChanged(this@ArtSettingsFragment, mBorderData)
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {

      }

      override fun onStopTrackingTouch(seekBar: SeekBar) {

      }
    }
    mBorderWidthSeekBar!!.setOnSeekBarChangeListener(seekBarListener)
    mBorderSpeedSeekBar!!.setOnSeekBarChangeListener(seekBarListener)
    mBorderRadiusSeekBar!!.setOnSeekBarChangeListener(seekBarListener)
  }

  /**
   * Callbacks the host implements; this fragment calls all of them except onOrientationChanged.
   */
  interface Listener {
    fun onCanvasSizeChanged(
        fragment: ArtSettingsFragment,
        size: Int
    )

    fun onSpeedChanged(
        fragment: ArtSettingsFragment,
        speed: Int
    )

    fun onOrientationChanged(
        fragment: ArtSettingsFragment,
        orientaion: Int
    )

    fun onScrollChanged(
        fragment: ArtSettingsFragment,
        isScroll: Boolean
    )

    fun onBorderDataChanged(
        fragment: ArtSettingsFragment,
        data: BorderMarqueeData?
    )
  }

  companion object {

    private val TAG = ArtSettingsFragment::class.java.simpleName
    val PREF_NAME = "ArtSettings"
    val PREF_CANVAS_SIZE = "canvas_size"
    val PREF_SPEED = "speed"
    val PREF_ORIENTATION = "orientation"
  }
}
