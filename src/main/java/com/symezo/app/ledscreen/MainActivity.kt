/*
 * Drives the editing screen for scrolling LED-style text. It loads one stored LEDText record, or a
 * default when the database has none, and copies its settings onto the LEDScreenSurfaceView
 * preview. A radio group swaps the basic and color settings fragments, which are handed the same
 * record and view. Typing updates both the preview and the record, which is written to the
 * database on pause and before the full-screen activity opens. The save button starts a worker
 * thread that hooks the view's update listener to encode frames into a GIF; the shared
 * mEncodingGif and mCancelEncodingGif flags let a second tap or onDestroy stop it partway.
 */
package com.symezo.app.ledscreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.symezo.app.ledscreen.ad.AdProvider
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog
import com.symezo.app.ledscreen.fragments.BasicSettingsFragment
import com.symezo.app.ledscreen.fragments.ColorFragment
import com.symezo.app.ledscreen.fragments.FaceFragment
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.LEDText
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import com.umeng.analytics.MobclickAgent
import com.waynejo.androidndkgif.GifEncoder
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class MainActivity : AppCompatActivity() {

    /**
     * 广告类
     */
    internal var mAdProvider: AdProvider? = null
    /**
     * 是否取消生成gif.
     */
    internal var mCancelEncodingGif = false
    /**
     * 正在生成gif
     */
    internal var mEncodingGif = false

    /**
     * 保存按钮.
     */
    internal lateinit var mSaveImageBtn: Button
    /**
     * Read from preferences under "launch_count", 1 when the key is absent.
     */
    private var mLaunchCount: Int = 0

    private lateinit var mEditText: EditText
    /**
     * One object is shared by the text watcher and both settings fragments, and save() writes
     * whatever state it holds at that moment.
     */
    private lateinit var mLEDText: LEDText
    /**
     * 模拟的LEDScreen
     */
    internal lateinit var mLEDScreenSurfaceView: LEDScreenSurfaceView
    /**
     * UISegmentControl.
     */
    private lateinit var mSegmentedControl: RadioGroup
    /**
     * 基本设置Fragment.
     */
    private lateinit var mBasicSettingsFragment: BasicSettingsFragment
    /**
     * 颜色设置Fragment
     */
    private lateinit var mColorFragment: ColorFragment
    private lateinit var mFaceFragment: FaceFragment
    /**
     * 时间格式化.
     */
    internal var mDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val sp = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        mLaunchCount = sp.getInt("launch_count", 1)


        mEditText = findViewById(R.id.text)
        mLEDScreenSurfaceView = findViewById(R.id.ledScreenView)
        mSegmentedControl = findViewById(R.id.segmentedcontrol)
        mSaveImageBtn = findViewById(R.id.saveImage)

        // A null or empty list means nothing is stored yet, which selects the default record.
        var ledTextArrayList = DBHelper.getInstance(this).allLEDText
        if (ledTextArrayList == null || ledTextArrayList.size == 0) {
            Log.e(TAG, "mLEDText is null")
            mLEDText = DBHelper.getInstance(this).getDefault()
            // Not stored yet, so save() inserts it.
            mLEDText.id = -1
        } else {
            // Picks the record whose id matches the intent extra: stored ids 3 and 7 with extra 7
            // give record 7, while no extra (-1) or an unknown id falls back to the first record.
            val id = intent.getIntExtra(Constants.LEDTEXT_ID, -1)
            mLEDText = ledTextArrayList.firstOrNull { it.id == id } ?: ledTextArrayList[0]
            // The !! throws if the chosen record has null text.
            Log.e(TAG, "LEDText is " + mLEDText.text!!)
        }

        // The text and the view are set up before the fragments are created, so the fragments
        // receive a view that already holds the record's settings.
        setUpText()
        setupLEDScreen()
        setupSegmentedControl()
        setupSaveImageBtn()

        mBasicSettingsFragment = BasicSettingsFragment()
        mBasicSettingsFragment.ledText = mLEDText
        mBasicSettingsFragment.ledScreenSurfaceView = mLEDScreenSurfaceView

        mColorFragment = ColorFragment()
        mColorFragment.ledText = mLEDText
        mColorFragment.ledScreenSurfaceView = mLEDScreenSurfaceView

        mFaceFragment = FaceFragment()

        // Basic settings are shown first, matching the radio button checked in
        // setupSegmentedControl.
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.container, mBasicSettingsFragment)
        transaction.commit()
    }

    /**
     * Widens the preview to the display's long-side to short-side ratio times the view's height.
     * For example, a 1080x1920 display with a 300 px tall view gives 1920/1080*300 = 533 px in
     * either orientation. It runs on every focus gain and only then makes the view visible.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            windowManager.defaultDisplay.getSize(point)
            val height = mLEDScreenSurfaceView.height
            val viewWidth: Int
            if (point.x > point.y) {
                viewWidth = (point.x * 1.0f / point.y * height).toInt()
            } else {
                viewWidth = (point.y * 1.0f / point.x * height).toInt()
            }
            val params = mLEDScreenSurfaceView.layoutParams
            params.width = viewWidth
            mLEDScreenSurfaceView.layoutParams = params
            mLEDScreenSurfaceView.visibility = View.VISIBLE
        }
    }

    private fun setupSegmentedControl() {
        // Checking before the listener is attached keeps this call from starting a transaction
        // while the fragment properties are still uninitialized.
        mSegmentedControl.check(R.id.basic_settings)
        mSegmentedControl.setOnCheckedChangeListener { group, checkedId ->
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            // Ids other than these two commit an empty transaction.
            when (checkedId) {
                R.id.basic_settings -> transaction.replace(R.id.container,
                        mBasicSettingsFragment)
                R.id.color -> transaction.replace(R.id.container, mColorFragment)
            }
            transaction.commit()
        }
    }

    private fun setUpText() {
        mEditText.setText(mLEDText.text)
        // Only the id travels in the intent, so the record is saved first; empty text shows a
        // toast instead of opening the screen.
        mLEDScreenSurfaceView.setOnClickListener {
            save()

            if (TextUtils.isEmpty(mEditText.text.toString())) {
                Toast.makeText(this@MainActivity, getString(R.string.textEmpty), Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(this@MainActivity, LEDScreenActivity::class.java)
                intent.putExtra(Constants.LEDTEXT_ID, mLEDText.id)
                startActivity(intent)
            }
        }

        mEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Every change reaches the preview and the record at once, but the database is only
            // written by save().
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mLEDScreenSurfaceView.text = s.toString()
                mLEDText.text = s.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun setupLEDScreen() {
        mLEDScreenSurfaceView.text = mLEDText.text
        mLEDScreenSurfaceView.interval = mLEDText.speed
        mLEDScreenSurfaceView.resolution = mLEDText.resolution
        // The stored orientation is used as an index into the enum values, so a value outside that
        // range throws.
        mLEDScreenSurfaceView.orientation = LEDScreenSurfaceView.Orientation.values()[mLEDText.orientation]
        mLEDScreenSurfaceView.bgColor = mLEDText.bgColor
        mLEDScreenSurfaceView.foregroundColor = mLEDText.fontColor
        mLEDScreenSurfaceView.isAntiAlias = mLEDText.isAntiAlias
        mLEDScreenSurfaceView.textSize = mLEDText.textSize
        mLEDScreenSurfaceView.blurRadius = mLEDText.blurRadius
        mLEDScreenSurfaceView.isNeonMode = mLEDText.isNeonMode
        // Matches the stored shape against each PointType value; with no match the view keeps its
        // current point type, and with duplicate values the last one wins.
        val length = LEDScreenSurfaceView.PointType.values().size
        for (i in 0..length - 1) {
            val pointType = LEDScreenSurfaceView.PointType.values()[i]
            if (pointType.value == mLEDText.shape) {
                mLEDScreenSurfaceView.pointType = pointType
            }
        }

        mLEDScreenSurfaceView.isFlash =mLEDText.isFlash
    }

    /**
     * 设置保存图片按钮.
     */
    private fun setupSaveImageBtn() {


        mSaveImageBtn.setOnClickListener(View.OnClickListener {

            // A result other than PERMISSION_GRANTED requests storage access with code 2000 and
            // ends this click, so encoding starts only on a later click.
            if (ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@MainActivity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2000)
                return@OnClickListener
            }
            // Text with no dots (empty, or only spaces) has no scroll pass to encode.
            if (mLEDScreenSurfaceView.textBitmap == null) return@OnClickListener

            // A tap during encoding only raises the cancel flag, which the next onUpdate callback
            // reads.
            if (mEncodingGif) {
                mCancelEncodingGif = true
                return@OnClickListener
            }
            MobclickAgent.onEvent(this@MainActivity, "GIF_LED")
            // The flags are set before the thread starts, so a quick second tap only cancels.
            mEncodingGif = true
            mCancelEncodingGif = false
            val encodeThread = Thread(Runnable {
                encodeGif()
            })
            encodeThread.start()
        })
    }

    /**
     * The hover view is shown over the screen while a GIF is being encoded.
     */
    private fun disableScreen() {
        mLEDScreenSurfaceView.isClickable = false
        mEditText.isEnabled = false
        val hoverView = findViewById<View>(R.id.hover)
        hoverView.visibility = View.VISIBLE
    }

    internal fun enableScreen() {
        mLEDScreenSurfaceView.isClickable = true
        mEditText.isEnabled = true

        val hoverView = findViewById<View>(R.id.hover)
        hoverView.visibility = View.GONE
    }

    /**
     * Runs on the worker thread and returns once the listener is installed; frames are written
     * inside the view's onUpdate callbacks. restart() is called so capture begins at the start of
     * the scroll pass.
     */
    internal fun encodeGif() {
        runOnUiThread { disableScreen() }
        mLEDScreenSurfaceView.restart()

        try {
            val fileName = "LED-" + mDateFormat.format(Date()) + ".gif"
            val filePath = File(Constants.appFolder, fileName).absolutePath
            // The backend bitmap's size fixes the GIF size given to init.
            val width = mLEDScreenSurfaceView.getBackendBitmap().width
            val height = mLEDScreenSurfaceView.getBackendBitmap().height
            val gifEncoder = GifEncoder()
            gifEncoder.init(width, height, filePath, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST)
            mLEDScreenSurfaceView.onUpdateListener = object : LEDScreenSurfaceView.OnUpdateListener {
                // Count of callbacks, used only in the log line.
                private var count = 0
                // Milliseconds gathered since the last frame was written.
                private var intervalCount: Long = 0

                override fun onUpdate(bitmap: Bitmap?, interval: Long, progress: Int, finishedOne: Boolean) {
                    count++
                    intervalCount += interval

                    Log.d(TAG, "encode gif $count progress $progress interval $interval")
                    // Cancelling closes the encoder, deletes the partial file and detaches the
                    // listener so no more callbacks arrive. It also resets the view's step to 1
                    // before giving the UI back.
                    if (mCancelEncodingGif) {
                        gifEncoder.close()
                        mEncodingGif = false
                        val tempFile = File(filePath)
                        if (tempFile.exists()) {
                            tempFile.delete()
                        }
                        mLEDScreenSurfaceView.onUpdateListener = null
                        mLEDScreenSurfaceView.step = 1

                        runOnUiThread {
                            mSaveImageBtn.setText(R.string.save_image)
                            enableScreen()
                            Toast.makeText(this@MainActivity, R.string.cancel_encoding_gif, Toast.LENGTH_SHORT).show()
                        }
                        return
                    }
                    // A frame is written only after at least 100 ms have been gathered, always
                    // with a 100 ms delay. With 30 ms callbacks the fourth reaches 120, a frame is
                    // written and the count returns to 0, so the extra 20 ms is dropped.
                    if (!finishedOne) {
                        if (intervalCount >= 100) {
                            intervalCount = 0
                            gifEncoder.encodeFrame(bitmap, 100)

                            // The progress value fills the format argument of the saving_image
                            // string.
                            runOnUiThread { mSaveImageBtn.text = getString(R.string.saving_image, progress) }
                        }

                    } else {
                        // A finished pass writes no further frame; the encoder is closed before
                        // the UI thread hands the file to shareGif.
                        gifEncoder.close()
                        mEncodingGif = false
                        mLEDScreenSurfaceView.onUpdateListener = null

                        runOnUiThread {
                            mSaveImageBtn.setText(R.string.save_image)
                            enableScreen()

                            shareGif(File(filePath))
                            Toast.makeText(this@MainActivity, getString(R.string.encode_gif_success) + filePath, Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // The file could not be created, so the screen is given back for another try.
            mEncodingGif = false
            runOnUiThread { enableScreen() }
        }
    }

    /**
     * Returns without any message when the file is null or was not written.
     */
    internal fun shareGif(gifFile: File?) {
        if (gifFile == null || !gifFile.exists()) {
            return
        }

        // Passes the file to Constants.insertGifToMedia before the preview dialog opens.
        Constants.insertGifToMedia(this, gifFile)
        // 显示对话框
        val gifPreviewDialog = GifPreviewDialog()
        gifPreviewDialog.gifPath =gifFile.absolutePath
        gifPreviewDialog.show(this)
    }

    /**
     * An id of -1 marks a record that is not stored: it is inserted only when its text is
     * non-empty, so an empty new record is never written. Any other id is updated.
     */
    private fun save() {
        if (mLEDText.id == -1) {
            if (!TextUtils.isEmpty(mLEDText.text)) {
                DBHelper.getInstance(this).insertLEDText(mLEDText)
            }
        } else {
            DBHelper.getInstance(this).updateLEDText(mLEDText)
        }
    }

    public override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    public override fun onPause() {
        super.onPause()
        // Saving on every pause keeps the stored record in step with edits made since the last
        // save.
        save()
        MobclickAgent.onPause(this)
        val map = HashMap<String, String>()
        // The !! throws if the record's text is null; orientation 0 is logged as one direction and
        // any other value as the other.
        map.put("Text", mLEDText.text!!)
        map.put("Resolution", mLEDText.resolution.toString())
        map.put("Orientation", if (mLEDText.orientation == 0) "向右" else "向左")
        map.put("Speed", mLEDText.speed.toString())
        map.put("AntiAlias", if (mLEDText.isAntiAlias) "开" else "关")
        MobclickAgent.onEvent(this, "ledtext", map)
    }

    public override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Raising the cancel flag lets an encoding still in progress stop and delete its file on
        // the next callback.
        mCancelEncodingGif = true
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        private val TAG = MainActivity::class.java!!.getSimpleName()
    }
}
