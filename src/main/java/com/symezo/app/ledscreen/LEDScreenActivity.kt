/*
 * Shows one saved LEDText full screen on an LEDScreenSurfaceView. onCreate reads the brightness
 * preference and, when it is at its maximum, forces the window to full brightness. It then picks
 * the LEDText either by the id in the intent or as the last stored entry. It derives six dark
 * background colors from six preset font colors, copies each display setting from the LEDText onto
 * the view, and calls restart() only after all of them are set.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.LEDText
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView.Orientation
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView.PointType

open class LEDScreenActivity : BaseFullScreenActivity() {

    /**
     * Holds the window brightness from before the full-brightness override; it is only written
     * when the preference is at its maximum.
     */
    private var mPreScreenBrightness: Float = 0f
    private lateinit var mPersetFontColors: IntArray
    private lateinit var mPersetBgColors: IntArray
    private lateinit var mLEDScreenSurfaceView: LEDScreenSurfaceView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ledscreen)


        // 当设置为最高亮度时，将屏幕亮度也设置为最高
        val pref = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        val brightness = pref.getInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
        // The preference defaults to the maximum, so a device with no saved value also gets the
        // full-brightness override.
        if (brightness == Constant.BRIGHTNESS_MAX) {
            val layoutParams = window.attributes
            mPreScreenBrightness = layoutParams.screenBrightness

            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
            window.attributes = layoutParams
        }

        // 设置View
        mLEDScreenSurfaceView = findViewById(R.id.ledScreenView)

        // 获取LEDText对象
        val id = intent.getIntExtra(Constants.LEDTEXT_ID, -1)
        val ledText: LEDText?
        if (id == -1)
        //如果id为-1，默认启动上一次的
        {
            // An id of -1 means no id was passed, so the last element of the list is used; at
            // least one stored LEDText must exist or the indexing throws.
            val list = DBHelper.getInstance(this).allLEDText!!
            ledText = list[list.size - 1]

        } else {
            ledText = DBHelper.getInstance(this).queryLEDTextById(id)
        }
        // 设置预设颜色，背景色为同色相的暗色
        this.mPersetFontColors = IntArray(6)
        mPersetFontColors[0] = resources.getColor(R.color.color1Font)
        mPersetFontColors[1] = resources.getColor(R.color.color2Font)
        mPersetFontColors[2] = resources.getColor(R.color.color3Font)
        mPersetFontColors[3] = resources.getColor(R.color.color4Font)
        mPersetFontColors[4] = resources.getColor(R.color.color5Font)
        mPersetFontColors[5] = resources.getColor(R.color.color6Font)
        this.mPersetBgColors = IntArray(6)

        for (i in mPersetFontColors.indices) {
            val hsv = FloatArray(3)
            Color.RGBToHSV(Color.red(mPersetFontColors[i]), Color.green(mPersetFontColors[i]),
                    Color.blue(mPersetFontColors[i]), hsv)
            // Keeps hue and saturation but sets value to 0.2. For example, pure red (255,0,0) is
            // HSV(0,1,1) and becomes (51,0,0).
            hsv[2] = 0.2f
            mPersetBgColors[i] = Color.HSVToColor(hsv)
        }

        // 初始化LEDScreenView
        if (ledText!!.isChangeColorEnable)
        //启动变色
        {
            //启动颜色变化
            mLEDScreenSurfaceView.enableColorChange(ledText.changeColorInterval, mPersetFontColors,
                    mPersetBgColors)
        }
        mLEDScreenSurfaceView.text = ledText.text
        mLEDScreenSurfaceView.interval = ledText.speed
        mLEDScreenSurfaceView.resolution = ledText.resolution
        // The stored orientation is used as an enum ordinal, so it must lie within the range of
        // Orientation.values().
        mLEDScreenSurfaceView.orientation = Orientation.values()[ledText.orientation]
        mLEDScreenSurfaceView.bgColor = ledText.bgColor
        mLEDScreenSurfaceView.foregroundColor = ledText.fontColor
        mLEDScreenSurfaceView.isAntiAlias = ledText.isAntiAlias
        mLEDScreenSurfaceView.textSize = ledText.textSize
        mLEDScreenSurfaceView.blurRadius = ledText.blurRadius
        mLEDScreenSurfaceView.isNeonMode = ledText.isNeonMode
        // Compares the stored shape code against each PointType value; if none matches, pointType
        // keeps the view's own default, and if several match, the last one wins.
        for (i in 0..PointType.values().size - 1) {
            if (PointType.values()[i].value == ledText.shape) {
                val type = PointType.values()[i]
                mLEDScreenSurfaceView.pointType = type
            }
        }
        mLEDScreenSurfaceView.isFlash = ledText.isFlash
        // Called last so the view starts with every setting above already applied.
        mLEDScreenSurfaceView.restart()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        System.gc()
    }

    companion object {

        private val TAG = LEDScreenActivity::class.java.simpleName
    }

}
