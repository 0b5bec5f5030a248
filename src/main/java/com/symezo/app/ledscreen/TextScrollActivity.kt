package com.symezo.app.ledscreen

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.symezo.app.ledscreen.views.TextScrollView
import com.umeng.analytics.MobclickAgent
import com.waynejo.androidndkgif.GifEncoder
import io.github.skyhacker2.colorslider.ColorPickerDialog
import io.github.skyhacker2.colorslider.ColorSelector
import io.github.skyhacker2.colorslider.ColorView
import java.io.File

class TextScrollActivity() : BaseActivity() {

    /**
     * Handles one button tap. Depending on state it asks for storage permission, cancels a running
     * GIF encode, or starts a new encode on a background thread.
     */
    inner class SaveImageClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (ActivityCompat.checkSelfPermission(this@TextScrollActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Nothing runs after the permission request. Once permission is granted, the user
                // has to tap again to start saving.
                ActivityCompat.requestPermissions(this@TextScrollActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2000)
                return
            }
            if (TextUtils.isEmpty(mData.text)) {
                return
            }
            // While an encode is running, a tap on the same button only raises the cancel flag.
            // EncodeGifListener checks that flag on its next update and stops.
            if (mEncodingGif) {
                mCancelEncodingGif = true
                return
            }
            MobclickAgent.onEvent(this@TextScrollActivity, "GIF_TEXT")
            // The flags are set inside the worker thread, so encodeGif() always starts with the
            // cancel flag cleared.
            Thread {
                mEncodingGif = true
                mCancelEncodingGif = false
                encodeGif()
            }.start()
        }
    }

    /**
     * Receives each rendered frame from TextScrollView and writes frames to gifEncoder until one
     * full pass is finished. lastSpeed is the speed to restore if the encode is cancelled.
     */
    inner class EncodeGifListener(private val gifEncoder: GifEncoder,
                                  private val filePath: String,
                                  private val lastSpeed: Float)
        : TextScrollView.OnUpdateListener {

        private var count = 0
        /**
         * Milliseconds of animation since the last frame was written. It is reset to 0 after each
         * write, so any excess over 100 is dropped.
         */
        private var intervalCount: Long = 0

        override fun onUpdate(bitmap: Bitmap?, interval: Long, progress: Int, finishedOne: Boolean) {
            ++count
            intervalCount += interval
            Log.d(TAG, "encode gif $count progress $progress interval $interval")
            // On cancel, the partial GIF file is deleted, the listener is detached so no more
            // frames arrive, and the saved speed is put back.
            if (mCancelEncodingGif) {
                gifEncoder.close()
                mEncodingGif = false
                val file = File(filePath)
                if (file.exists()) {
                    file.delete()
                }
                mTextScrollView!!.setOnUpdateListener(null)

                // reset speed
                mData.speed = lastSpeed
                mTextScrollView!!.setTextScrollData(mData)
                runOnUiThread {
                    mSaveImageBtn!!.setText(R.string.save_image)
                    enableScreen()
                    Toast.makeText(this@TextScrollActivity, R.string.cancel_encoding_gif,
                            Toast.LENGTH_SHORT).show()
                }
                return
            }

            if (!finishedOne) {
                // Frames are thinned to about 10 per second, each written with a 100 ms delay.
                // With 16 ms updates, a frame is written every 7th update (112 ms).
                if (intervalCount >= 100) {
                    intervalCount = 0
                    gifEncoder.encodeFrame(bitmap, 100)
                    runOnUiThread {
                        mSaveImageBtn!!.setText(getString(R.string.saving_image, progress))
                    }
                }
            } else {
                // One pass is complete. The encoder is closed before the file is shared, so the
                // shared file is finished.
                gifEncoder.close()
                mEncodingGif = false
                mTextScrollView!!.setOnUpdateListener(null)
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

    inner class LedTextColorClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = ColorPickerDialog.Builder(this@TextScrollActivity)
            builder.setColor(mLedFontColorView!!.color)
            builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    mData.fontColor = color
                    mLedFontColorView!!.color = color
                    // A custom pick clears the highlight on every preset swatch. Each child of
                    // this container must be a ColorView, or the cast throws.
                    val container = findViewById<View>(R.id.preset_color_container) as LinearLayout
                    for (i in 0 until container.childCount) {
                        (container.getChildAt(i) as ColorView).setSelectedWithNoAnimation(false)
                    }
                    mTextScrollView!!.setTextScrollData(mData)
                }
            })
            builder.setBackgroundColor(ContextCompat.getColor(this@TextScrollActivity, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }
    }

    inner class LedBgColorClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = ColorPickerDialog.Builder(this@TextScrollActivity)
            builder.setColor(mLedBgColorView!!.color)
            builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    mData.bgColor = color
                    mLedBgColorView!!.color = color
                    val container = findViewById<View>(R.id.preset_color_container) as LinearLayout
                    for (i in 0 until container.childCount) {
                        (container.getChildAt(i) as ColorView).setSelectedWithNoAnimation(false)
                    }
                    mTextScrollView!!.setTextScrollData(mData)
                }
            })
            builder.setBackgroundColor(ContextCompat.getColor(this@TextScrollActivity, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }

    }

    inner class BorderPrimaryColorClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = ColorPickerDialog.Builder(this@TextScrollActivity)
            builder.setColor(mBorderPrimaryColorView!!.color)
            builder.setOnColorChangedListener(object : ColorSelector.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    // mBorderData must already be set when this dialog opens, or the !! throws.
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
