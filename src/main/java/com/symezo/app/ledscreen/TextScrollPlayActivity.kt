/*
 * Shows the saved scrolling text full screen. onCreate loads TextScrollData from storage, applies
 * the border marquee only for pro users, and forces full window brightness when that preference is
 * chosen. onResume and onPause report this screen's session to the analytics agent.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.symezo.app.ledscreen.models.BorderMarqueeData
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.TextScrollData
import com.symezo.app.ledscreen.views.TextScrollView
import com.umeng.analytics.MobclickAgent

open class TextScrollPlayActivity : BaseFullScreenActivity() {

    private var mTextScrollView: TextScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_scroll_play)
        mTextScrollView = findViewById(R.id.text_scroll)

        mTextScrollView!!.textScrollData = TextScrollData.getData(this)
        if (Constants.isPro(this)){
            mTextScrollView!!.setBorderMarqueeData(BorderMarqueeData.getTextScrollData(this))
        }

        val preferences =  getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        val brightness = preferences.getInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
        // Only this window's brightness is raised, and only for BRIGHTNESS_MAX; any other value
        // leaves the system brightness in effect.
        if (brightness == Constant.BRIGHTNESS_MAX) {
            // 设置当前页面的亮度
            val params = window.attributes
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
            window.attributes = params
        }

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
