/*
 * Shows one art image full screen. It reads an ArtData from the intent, decodes the file at its
 * data path into a bitmap, and hands the bitmap to ArtPlaySurfaceView with the scroll speed and
 * the scroll flag. The border marquee is applied only for pro users. The two-tap exit and the
 * hidden system bars come from BaseFullScreenActivity.
 */
package com.symezo.app.ledscreen

import android.graphics.BitmapFactory
import android.os.Bundle

import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.models.BorderMarqueeData
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import com.umeng.analytics.MobclickAgent

open class ArtPlayActivity : BaseFullScreenActivity() {

    companion object {
        private val TAG = ArtPlayActivity::class.java.simpleName
    }

    private lateinit var mArtPlaySurfaceView: ArtPlaySurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_art_play)
        mArtPlaySurfaceView = findViewById(R.id.art_preview)
        val intent = intent
        val data = intent.getSerializableExtra("artData") as? ArtData
        // If the "artData" extra is missing or not an ArtData, the activity closes right away,
        // before the view gets any data.
        if (data == null) {
            finish()
            return
        }
        val scrollData = BorderMarqueeData.getArtScrollData(this)
        // When the extras are absent, the speed defaults to 0 and scrolling stays on.
        val speed = intent.getIntExtra("speed", 0)
        val scroll = intent.getBooleanExtra("scroll", true)

        // data.data is read as a file path on local storage.
        val bitmap = BitmapFactory.decodeFile(data.data)
        mArtPlaySurfaceView.bitmap = bitmap
        mArtPlaySurfaceView.stepLength = speed
        mArtPlaySurfaceView.isScroll = scroll
        if (Constants.isPro(this)) {
            mArtPlaySurfaceView.setBorderMarqueeData(scrollData)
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

    override fun onDestroy() {
        super.onDestroy()
    }

}
