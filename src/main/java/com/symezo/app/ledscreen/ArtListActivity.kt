/*
 * Shows the user's saved art pieces in a list, keeps a live scrolling preview of the chosen piece,
 * and offers play, edit, new-art and settings actions around it. At startup the first stored piece
 * is chosen. A selection from the list or the editor's result replaces the current piece and
 * rebuilds its preview thumbnail. Settings are held in fields, pushed to the preview as they
 * change, and written to shared preferences on pause. Saving runs on a worker thread: it writes
 * one PNG, or registers a frame listener on the preview that feeds a GIF encoder until playback
 * finishes or a cancel flag is set.
 */
package com.symezo.app.ledscreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioGroup
import android.widget.Toast

import com.symezo.app.ledscreen.ad.AdProvider
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog
import com.symezo.app.ledscreen.fragments.ArtListFragment
import com.symezo.app.ledscreen.fragments.ArtSettingsFragment
import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.models.BorderMarqueeData
import com.symezo.app.ledscreen.utils.DialogUtils
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import com.umeng.analytics.MobclickAgent
import com.waynejo.androidndkgif.GifEncoder

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Registered as listener on both fragments, so list selections and settings changes arrive through
 * the callback methods below.
 */
class ArtListActivity : AppCompatActivity(), ArtListFragment.ArtListFragmentListener, ArtSettingsFragment.Listener {

    private lateinit var mArtPlaySurfaceView: ArtPlaySurfaceView
    private lateinit var mNewArtButton: Button
    private lateinit var mEditArtButton: Button
    private lateinit var mArtListFragment: ArtListFragment
    private lateinit var mArtSettingsFragment: ArtSettingsFragment
    private lateinit var mSegmentedControl: RadioGroup
    private lateinit var mSharedPreferences: SharedPreferences
    private lateinit var mSaveImageBtn: Button

    /**
     * The piece that the preview, edit and play act on. It stays null until a piece is chosen, and
     * every assignment is copied into ArtData.setCurrentArtData.
     */
    private var mCurrentArtData: ArtData? = null
    private var mBorderData: BorderMarqueeData? = null
    /**
     * Puts the current time into the names of saved PNG and GIF files.
     */
    internal var mDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss")
    /**
     * These four settings start from preferences, defaulting to 2, 0, 10 and true, and are written
     * back in onPause.
     */
    private var mCanvasSize: Int = 0
    private var mOrientaion: Int = 0
    private var mSpeed: Int = 0
    private var mScroll: Boolean = false

    /**
     * True from the save press until the PNG or GIF is written, cancelled or fails. While it is
     * set, another press on the save button cancels instead of starting.
     */
    private var mEncodingGif = false
    /**
     * Read by the frame listener on every update. It is set by a second save press or by
     * onDestroy.
     */
    private var mCancelEncodingGif = false
    internal var mAdProvider: AdProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        setContentView(R.layout.activity_art_list)

        mArtPlaySurfaceView = findViewById<ArtPlaySurfaceView>(R.id.art_preview)
        mNewArtButton = findViewById<Button>(R.id.new_art)
        mEditArtButton = findViewById<Button>(R.id.edit_art)
        mSegmentedControl = findViewById<RadioGroup>(R.id.segmentedcontrol)
        mSaveImageBtn = findViewById<Button>(R.id.saveImage)

        mSharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        mCanvasSize = mSharedPreferences.getInt(PREF_CANVAS_SIZE, 2)
        mOrientaion = mSharedPreferences.getInt(PREF_ORIENTATION, 0)
        mSpeed = mSharedPreferences.getInt(PREF_SPEED, 10)
        mScroll = mSharedPreferences.getBoolean(PREF_SCROLL, true)

        mArtPlaySurfaceView.stepLength = mSpeed
        mArtPlaySurfaceView.isScroll = mScroll
        mBorderData = BorderMarqueeData.getArtScrollData(this)
        // With the border marquee enabled, the static background is removed so only the marquee
        // frames the preview; onBorderDataChanged keeps the same rule.
        if (mBorderData!!.isEnable) {
            mArtPlaySurfaceView.setBackgroundResource(0)
        }
        mArtPlaySurfaceView.setBorderMarqueeData(BorderMarqueeData.getArtScrollData(this))

        // Both fragments are created once and reused by the segmented control, so the values
        // handed to the settings fragment here are only set at creation.
        mArtListFragment = ArtListFragment()
        mArtListFragment.listener = this
        mArtSettingsFragment = ArtSettingsFragment()
        mArtSettingsFragment.canvasSize = mCanvasSize
        mArtSettingsFragment.orientaion = mOrientaion
        mArtSettingsFragment.isScroll = mScroll
        mArtSettingsFragment.speed = mSpeed
        mArtSettingsFragment.listener = this

        setupSegmentedControl()
        bindEvents()

        // The list fragment is shown first, matching the radio button checked in
        // setupSegmentedControl.
        supportFragmentManager.beginTransaction().replace(R.id.container, mArtListFragment).commit()

        setupPreview()

        setupSaveImageBtn()

        Log.d(TAG, "onCreate finished")
    }

    override fun onResume() {
        super.onResume()

        // The thumbnail is reloaded on return, for example from the editor, because getThumbnail
        // rebuilds it whenever the cached file is gone.
        if (mCurrentArtData != null) {
            mArtPlaySurfaceView.bitmap = getThumbnail(mCurrentArtData!!)
        }

        MobclickAgent.onResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // A running GIF encoding notices this flag on its next frame callback, then closes the
        // encoder and deletes the partial file.
        mCancelEncodingGif = true

        Log.d(TAG, "onDestroy")
    }

    /**
     * Widens the preview so its aspect ratio matches the display's long side over its short side,
     * whatever the orientation. Example: a 1080x1920 display and a preview 200 px high give w =
     * 1920/1080*200 = 355. The view is made visible only after this sizing.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            wm.defaultDisplay.getSize(size)

            val h = mArtPlaySurfaceView.height
            var w = 0

            if (size.x > size.y) {
                w = (size.x * 1.0f / size.y * h).toInt()
            } else {
                w = (size.y * 1.0f / size.x * h).toInt()
            }

            val params = mArtPlaySurfaceView.layoutParams
            params.width = w

            mArtPlaySurfaceView.layoutParams = params
            mArtPlaySurfaceView.visibility = View.VISIBLE
        }
    }

    private fun bindEvents() {
        mNewArtButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Without storage permission the request is started and this click is dropped, so
                // the user must press again after granting.
                if (checkPermission()) {
                    val intent = Intent(this@ArtListActivity, ArtBoardActivity::class.java)
                    // New art gets only the canvas size, while edit passes the current ArtData;
                    // both results come back through onActivityResult with request code 0.
                    intent.putExtra("canvasSize", mCanvasSize)
                    startActivityForResult(intent, 0)
                }
            }
        })

        mEditArtButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mCurrentArtData == null) return
                if (checkPermission()) {
                    val intent = Intent(this@ArtListActivity, ArtBoardActivity::class.java)
                    intent.putExtra("artData", mCurrentArtData)
                    startActivityForResult(intent, 0)
                }
            }
        })

        mArtPlaySurfaceView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mCurrentArtData == null) return
                // Playing with an enabled border requires pro status; other users get the upgrade
                // dialog instead of the player.
                if (mBorderData != null && mBorderData!!.isEnable && !Constants.isPro(this@ArtListActivity)) {
                    val content = resources.getString(R.string.border_marquee_pro_tips)
                    DialogUtils.showUpgradeProDialog(this@ArtListActivity, content)
                    return
                }

                val intent = Intent(this@ArtListActivity, ArtPlayActivity::class.java)
                intent.putExtra("artData", mCurrentArtData)
                intent.putExtra("speed", mSpeed)
                intent.putExtra("scroll", mScroll)
                startActivity(intent)
            }
        })
    }

    /**
     * Returns true only when permission is already granted. Otherwise it starts a request with
     * code 1000 and returns false at once, without waiting for the answer.
     */
    fun checkPermission(): Boolean {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1000)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the code 1000 request gets the denial toast, and only when the first result is a
        // denial.
        if (requestCode == 1000) {
            if (grantResults.size > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 没有读写权限
                Toast.makeText(this, "没有写入SD卡权限", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // apply writes in the background; onCreate reads these same keys on the next launch.
        val editor = mSharedPreferences.edit()
        editor.putInt(PREF_CANVAS_SIZE, mCanvasSize)
        editor.putInt(PREF_ORIENTATION, mOrientaion)
        editor.putInt(PREF_SPEED, mSpeed)
        editor.putBoolean(PREF_SCROLL, mScroll)
        editor.apply()

        MobclickAgent.onPause(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with data, from either new or edit, becomes the current piece; a null intent
        // only logs.
        if (requestCode == 0) {
            if (data != null) {
                val artData = data.getSerializableExtra("artData") as ArtData
                mCurrentArtData = artData
                ArtData.setCurrentArtData(artData)
                mArtPlaySurfaceView.bitmap = getThumbnail(artData)
            } else {
                Log.e(TAG, "data is null!!!!")
            }
        }
    }

    private fun setupPreview() {
        // The first row of the query becomes current only if a thumbnail can be produced, so a
        // piece whose image file fails to decode leaves nothing selected.
        val artDatas = DBHelper.getInstance(this).queryArt()
        if (artDatas.size > 0) {
            val bitmap = getThumbnail(artDatas[0])
            if (bitmap != null) {
                mArtPlaySurfaceView.bitmap = bitmap
                mCurrentArtData = artDatas[0]
                ArtData.setCurrentArtData(mCurrentArtData)
            }
        }
    }

    /**
     * Returns the cached thumbnail file when its path is set and exists. Otherwise it decodes the
     * full image, scales it to one fifth of the display height, writes it as a PNG into the art
     * folder, and stores the new path in the database. Returns null when the source cannot be
     * decoded. Example: a display 1920 px high gives 384 px thumbnails.
     */
    fun getThumbnail(artData: ArtData): Bitmap? {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)

        var thumbBitmap: Bitmap?

        if (artData.thumbnail == null || !File(artData.thumbnail).exists()) {
            Log.d(TAG, "创建thumbnail")
            val bitmap = BitmapFactory.decodeFile(artData.data) ?: return null
            thumbBitmap = getScaledBitmap(bitmap, size.y / 5)
            bitmap.recycle()

            val fileName = "thumbnail-" + artData.name!!
            val file = File(Constants.artFolder, fileName)
            try {
                val fos = FileOutputStream(file)
                // PNG is lossless, so the quality argument has no effect here.
                thumbBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.close()
                // The path is stored only after the write, so on FileNotFoundException the bitmap
                // is still returned and the thumbnail is rebuilt on the next call.
                artData.thumbnail = file.absolutePath
                DBHelper.getInstance(this).updateArt(artData)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        } else {
            thumbBitmap = BitmapFactory.decodeFile(artData.thumbnail)
        }

        return thumbBitmap
    }

    private fun setupSegmentedControl() {
        // Checking art_list before the listener is attached means no fragment transaction runs
        // here.
        mSegmentedControl.check(R.id.art_list)
        mSegmentedControl.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val fts = supportFragmentManager.beginTransaction()
                when (checkedId) {
                    R.id.art_list -> fts.replace(R.id.container, mArtListFragment)
                    R.id.settings -> fts.replace(R.id.container, mArtSettingsFragment)
                }
                fts.commit()
            }
        })
    }

    override fun onSelectedArt(artData: ArtData) {
        mCurrentArtData = artData
        ArtData.setCurrentArtData(mCurrentArtData)

        val bitmap = getThumbnail(artData)
        mArtPlaySurfaceView.bitmap = bitmap
    }

    /**
     * Canvas size and orientation are only stored. Canvas size is used later when new art is
     * launched.
     */
    override fun onCanvasSizeChanged(fragment: ArtSettingsFragment, canvasSize: Int) {
        mCanvasSize = canvasSize
    }

    override fun onOrientationChanged(fragment: ArtSettingsFragment, orientation: Int) {
        mOrientaion = orientation
    }

    /**
     * Speed and scroll take effect on the preview at once and are passed to the player on the next
     * play.
     */
    override fun onSpeedChanged(fragment: ArtSettingsFragment, speed: Int) {
        mSpeed = speed
        mArtPlaySurfaceView.stepLength = speed
    }

    override fun onScrollChanged(fragment: ArtSettingsFragment, scroll: Boolean) {
        mScroll = scroll
        mArtPlaySurfaceView.isScroll = scroll
    }

    /**
     * Needs non-null data because of the !!. Enabled removes the background, and disabled restores
     * the default border drawable.
     */
    override fun onBorderDataChanged(fragment: ArtSettingsFragment, borderMarqueeData: BorderMarqueeData?) {
        mBorderData = borderMarqueeData
        mArtPlaySurfaceView.setBorderMarqueeData(borderMarqueeData!!)

        if (borderMarqueeData.isEnable) {
            mArtPlaySurfaceView.setBackgroundDrawable(null)
        } else {
            mArtPlaySurfaceView.setBackgroundResource(R.drawable.border)
        }
    }

    /**
     * One button both starts and cancels a save. A missing permission triggers a request with code
     * 2000, and the click is dropped.
     */
    private fun setupSaveImageBtn() {
        mSaveImageBtn.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(this@ArtListActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@ArtListActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2000)
                return@setOnClickListener
            }

            // Nothing is saved until the preview has a bitmap.
            if (mArtPlaySurfaceView.bitmap == null) return@setOnClickListener

            if (mEncodingGif) {
                mCancelEncodingGif = true
                return@setOnClickListener
            }

            MobclickAgent.onEvent(this@ArtListActivity, "GIF_ART")

            // The flags are set before the worker thread starts, so a quick second press only
            // cancels.
            mEncodingGif = true
            mCancelEncodingGif = false
            Thread {
                encodeGif()
            }.start()
        }
    }

    /**
     * Shows the hover overlay and locks the controls during a save. enableScreen undoes this. Both
     * touch views, so encodeGif calls them through runOnUiThread.
     */
    private fun disableScreen() {
        mArtPlaySurfaceView.isClickable = false
        findViewById<View>(R.id.hover).visibility = View.VISIBLE
        mNewArtButton.isEnabled = false
        mEditArtButton.isEnabled = false
        mSegmentedControl.isEnabled = false
    }

    internal fun enableScreen() {
        mArtPlaySurfaceView.isClickable = true
        findViewById<View>(R.id.hover).visibility = View.GONE
        mNewArtButton.isEnabled = true
        mEditArtButton.isEnabled = true
        mSegmentedControl.isEnabled = true
    }

    /**
     * Runs on the worker thread. On the GIF path it only prepares the encoder, restarts playback
     * and registers a listener, then returns. Frames are encoded later inside onUpdate, on
     * whatever thread the view calls it from.
     */
    internal fun encodeGif() {
        runOnUiThread { // disable all button
            disableScreen()
        }
        // With scrolling off, the single rendered bitmap is saved as a PNG and the method returns
        // without building a GIF. On an IO error the screen is enabled again and nothing is saved.
        if (!mArtPlaySurfaceView.isScroll) { // save image
            try {
                val fileName = "ArtScroll-" + mDateFormat.format(Date()) + ".png"
                val pngPath = File(Constants.appFolder, fileName).absolutePath
                val fos = FileOutputStream(pngPath)
                // The whole rendered content from the view is written at quality 100, not the
                // on-screen size.
                mArtPlaySurfaceView.getBackendBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()

                mEncodingGif = false
                mArtPlaySurfaceView.onUpdateListener = null

                runOnUiThread {
                    mSaveImageBtn.text = getString(R.string.save_image)
                    enableScreen()

                    // The PNG goes through the same media insert and preview dialog as a GIF.
                    shareGif(File(pngPath))
                    Toast.makeText(this@ArtListActivity, getString(R.string.encode_gif_success) + pngPath, Toast.LENGTH_SHORT).show()
                }
                return
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            mEncodingGif = false
            runOnUiThread { enableScreen() }
            return
        }
        try {
            // init encoder
            val fileName = "ArtScroll-" + mDateFormat.format(Date()) + ".gif"
            // The GIF is written to the app folder and has the preview view's pixel size.
            val gifPath = File(Constants.appFolder, fileName).absolutePath
            val width = mArtPlaySurfaceView.width
            val height = mArtPlaySurfaceView.height
            val encoder = GifEncoder()
            if (mArtPlaySurfaceView.isScroll) {
                encoder.init(width, height, gifPath, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST)
            }

            // Playback restarts so the GIF begins at the first frame and the finished flag marks
            // one full pass.
            mArtPlaySurfaceView.restart()
            // minimum accumulated delay in ms between encoded frames
            val interval = 100

            // count only feeds the log, while elapsed adds up the delays reported between updates
            // to pace the frames.
            var count = 0
            var elapsed = 0
            mArtPlaySurfaceView.onUpdateListener = object : ArtPlaySurfaceView.OnUpdateListener {
                override fun onUpdate(bitmap: Bitmap, delay: Long, currentProgress: Int, finished: Boolean) {
                    count++
                    elapsed += delay.toInt()
                    Log.d(TAG, "encode gif " + count + " progress " + currentProgress + " interval " + delay)
                    // get is cancel
                    if (mCancelEncodingGif) {
                        // The encoder is closed and the partial file deleted. The listener is
                        // detached so no further frames arrive.
                        encoder.close()
                        mEncodingGif = false

                        val f = File(gifPath)
                        if (f.exists()) f.delete()

                        mArtPlaySurfaceView.onUpdateListener = null

                        runOnUiThread {
                            mSaveImageBtn.text = getString(R.string.save_image)
                            enableScreen()

                            Toast.makeText(this@ArtListActivity, R.string.cancel_encoding_gif, Toast.LENGTH_SHORT).show()
                        }
                        return
                    }

                    if (!finished) {
                        // Frames are kept only once the summed delays reach the interval. With 33
                        // ms per update, elapsed grows 33, 66, 99, 132, so every fourth frame is
                        // encoded and elapsed resets to 0. Each kept frame is written with a fixed
                        // 100 ms delay.
                        if (elapsed < interval) return

                        elapsed = 0
                        encoder.encodeFrame(bitmap, 100)

                        // Progress is shown in the button text through the saving_image format
                        // string.
                        runOnUiThread { mSaveImageBtn.text = getString(R.string.saving_image, currentProgress) }
                    } else {
                        // The bitmap delivered with finished is not encoded. The encoder is closed
                        // and the completed GIF is shared.
                        encoder.close()
                        mEncodingGif = false

                        mArtPlaySurfaceView.onUpdateListener = null

                        runOnUiThread {
                            mSaveImageBtn.text = getString(R.string.save_image)
                            enableScreen()

                            shareGif(File(gifPath))
                            Toast.makeText(this@ArtListActivity, getString(R.string.encode_gif_success) + gifPath, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // The GIF file could not be created, so the screen is given back for another try.
            mEncodingGif = false
            runOnUiThread { enableScreen() }
        }

    }

    /**
     * Does nothing for a null or missing file. Otherwise it passes the file to
     * Constants.insertGifToMedia and opens a preview dialog on its path.
     */
    internal fun shareGif(gifFile: File?) {
        if (gifFile == null || !gifFile.exists()) return

        Constants.insertGifToMedia(this, gifFile)

        val dialog = GifPreviewDialog()
        dialog.gifPath = gifFile.absolutePath
        dialog.show(this)
    }

    companion object {

        /**
         * Preference file name and keys, shared by the reads in onCreate and the writes in
         * onPause.
         */
        val PREF_NAME = "ArtSettings"
        val PREF_CANVAS_SIZE = "canvas_size"
        val PREF_ORIENTATION = "orientation"
        val PREF_SPEED = "speed"
        val PREF_SCROLL = "scroll"
        private val TAG = ArtListActivity::class.java.getSimpleName()

        /**
         * Scales both axes by the same factor so the result has the requested height and keeps its
         * aspect ratio, with filtering on. Example: 800x400 with dstHeight 384 gives scale 0.96
         * and an output of 768x384.
         */
        fun getScaledBitmap(bitmap: Bitmap, dstHeight: Int): Bitmap {
            val m = Matrix()
            val scale = dstHeight * 1.0f / bitmap.height
            m.postScale(scale, scale)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        }
    }
}
