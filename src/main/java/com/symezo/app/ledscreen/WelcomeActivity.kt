/*
 * The code is the app's launcher menu. onCreate counts launches in shared preferences, configures
 * the updater and requests permissions. It then builds the views, sets up an ad provider for
 * non-pro builds, and either shows a blocking dialog or starts LockScreenService. The title text
 * is painted through a blurred dot-grid bitmap shader built by getBackgroudBitmap and drawPoint,
 * and every button routes into one onClick. EventBus is registered only between onResume and
 * onPause, so ActiveSuccessEvent can hide the remove-ad button only while the screen is resumed.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.symezo.app.ledscreen.ad.AdManager
import com.symezo.app.ledscreen.ad.AdMobProvider
import com.symezo.app.ledscreen.ad.GDTAdProvider
import com.symezo.app.ledscreen.events.ActiveSuccessEvent
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.services.LockScreenService
import com.symezo.app.ledscreen.utils.DialogUtils
import com.symezo.app.ledscreen.utils.Statistics
import com.umeng.analytics.MobclickAgent

import io.github.skyhacker2.aboutpage.MyAppInfos
import io.github.skyhacker2.updater.Updater

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WelcomeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These view fields stay null until initUI runs in onCreate, and every later use dereferences
     * them with !!, so initUI must come before onResume, setupAd or any click.
     */
    private var mLedScroll: Button? = null
    private var mArtScroll: Button? = null
    private var mTextScroll: Button? = null
    private var mContactUs: Button? = null
    private var mClock: Button? = null
    private var mRateUs: Button? = null
    private var mRemoveAd: ImageButton? = null
    private var mTitleTop: TextView? = null
    /**
     * This is the inset in pixels on each side of a dot cell. With r = 2 the cell is 4 px, and the
     * drawn square is 2 px with a 2 px gap.
     */
    private val mPointPadding = 1
    private var mCloseLockScreenBtn: Button? = null
    private var mSharedPreferences: SharedPreferences? = null

    /**
     * This is true only when the package id matches this exact string.
     */
    val isProVersion: Boolean
        get() = packageName == "com.symezo.app.ledscreen.pro"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        Ratier.rateApp(this)
        mSharedPreferences = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        // The default is 1 when the key is absent, so the first launch reads 1 and stores 2.
        val launchCount = mSharedPreferences!!.getInt("launch_count", 1)
        val editor = mSharedPreferences!!.edit()
        editor.putInt("launch_count", launchCount + 1)
        editor.apply()

        // 初始化升级模块
        Updater.getInstance(this).setUpdateUrl("https://updates.example/api/apps/LEDScreen/app.json")
        // All three calls go through the same Updater instance, and checkUpdate is told whether
        // this is the Google Play build.
        Updater.getInstance(this).checkUpdate(Constants.isGooglePlayVersion())
        Updater.getInstance(this).setDebug(false)

        MyAppInfos.getInstance(this).updateAppInfos(Constants.isGooglePlayVersion())

        // This only issues the request. Results arrive later in onRequestPermissionsResult, so the
        // UI is built without waiting for them.
        checkPermission()
        // initUI must run before setupAd, because setupAd overwrites the remove-ad visibility that
        // initUI chose for non-Google-Play builds.
        initUI()

        if (!Constants.isPro(this)) {
            setupAd()
        }

        // When a Google Play pro build lacks Play services, dismissing the dialog by any means
        // finishes the activity, and LockScreenService is not started.
        if (Constants.isGooglePlayPro() && !Constants.hasGooglePlayService(this)) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.google_play_service_required)
                    .setNegativeButton("OK", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    .setOnDismissListener { finish() }
                    .create().show()
        } else {
            startService(Intent(this, LockScreenService::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // This is paired with the unregister in onPause, so each resume registers once.
        EventBus.getDefault().register(this)
        // Show Ad
        if (Constants.isGooglePlayFree()) {
            // This relies on setupAd having assigned an AdMobProvider in onCreate for Google Play
            // free builds.
            val provider = AdManager.adProvider!!
            provider.showSoptAd(this)
        }
        // The check runs on every resume, so a lock screen type chosen on another screen shows the
        // close button on return.
        if (Constants.getLockScreenType(this) != Constants.LockScreenType.None) {
            mCloseLockScreenBtn!!.visibility = View.VISIBLE
        } else {
            mCloseLockScreenBtn!!.visibility = View.GONE
        }

        // This branch only hides the button; whether it is shown is decided in initUI and setupAd.
        if (Constants.isPro(this))
            mRemoveAd!!.visibility = View.GONE

    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onDestroy() {
        // The Updater singleton is released together with this activity.
        Updater.destroy()
        super.onDestroy()
    }

    private fun initUI() {

        mCloseLockScreenBtn = findViewById(R.id.closeLockScreen)
        mTitleTop = findViewById(R.id.title_top)
        setupTitleView()


        mLedScroll = findViewById(R.id.led_scroll)
        mArtScroll = findViewById(R.id.art_scroll)
        mTextScroll = findViewById(R.id.text_scroll)
        mClock = findViewById(R.id.clock)
        mContactUs = findViewById(R.id.contact)
        mRateUs = findViewById(R.id.rate_us)
        mRemoveAd = findViewById(R.id.remove_ad)

        // This sets the initial visibility; setupAd may change it afterwards for builds outside
        // Google Play.
        if (Constants.isGooglePlayFree()) {
            mRemoveAd!!.visibility = View.VISIBLE
        } else {
            mRemoveAd!!.visibility = View.GONE
        }

        setupButtons()
    }

    private fun setupAd() {
        if (Constants.isGooglePlayFree()) {
            AdManager.adProvider = AdMobProvider(this)
        } else if (!Constants.isGooglePlayVersion()) {
            mRemoveAd!!.visibility = View.GONE
            if (Constants.isShowAd()) {
                if (Constants.isPayEnable())
                    mRemoveAd!!.visibility = View.VISIBLE
                AdManager.adProvider = GDTAdProvider(this)
            } else {
                mRemoveAd!!.visibility = View.GONE
            }
        }
    }

    private fun setupTitleView() {
        if (Constants.isGooglePlayVersion()) {
            mTitleTop!!.text = "LED SCROLL";
        }
        // A 5 px NORMAL blur softens the glyph edges both inside and outside.
        val blurMaskFilter = BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL)
        mTitleTop!!.paint.maskFilter = blurMaskFilter


        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val width = size.x
        // The shader bitmap spans the full display width and a quarter of its height, for example
        // 1080 by 480 on a 1080 by 1920 display.
        val height = size.y / 4
        // The dot radius scales with text size, so 60 px text gives r = 2 and 4 px cells.
        val pointRadius = (mTitleTop!!.textSize / 30).toInt()
        val bitmap = getBackgroudBitmap(width, height, pointRadius)
        // CLAMP repeats the edge pixels wherever the text extends past the bitmap.
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        mTitleTop!!.paint.shader = shader
        mTitleTop!!.paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        mTitleTop!!.paint.isFilterBitmap = true
    }

    private fun setupButtons() {
        mLedScroll!!.setOnClickListener(this)
        mArtScroll!!.setOnClickListener(this)
        mTextScroll!!.setOnClickListener(this)
        mClock!!.setOnClickListener(this)
        mContactUs!!.setOnClickListener(this)
        mRateUs!!.setOnClickListener(this)
        mRemoveAd!!.setOnClickListener(this)
        mCloseLockScreenBtn!!.setOnClickListener(this)
    }

    /**
     * The bitmap is filled black, and then a grid of primary-colour squares is drawn row by row
     * from the top, each cell r * 2 px wide and tall.
     */
    private fun getBackgroudBitmap(width: Int, height: Int, r: Int): Bitmap {
        var y = 0
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        val paint = Paint()
        paint.style = Paint.Style.FILL
        // Antialiasing is off so the small squares keep hard, pixel-aligned edges.
        paint.isAntiAlias = false
        paint.color = resources.getColor(R.color.colorPrimary)

        Log.d(TAG, "r: " + r)
        // The loop runs while y <= height, so the last row can start at or past the bottom edge and
        // is clipped.
        while (y <= height) {
            // Evaluates as (width / r) * 2, e.g. width = 1080 and r = 2 give 1080 columns of 4 px
            // cells; cells past the right edge are clipped by the canvas.
            val columns = width / r * 2
            var left = 0
            for (i in 0..columns - 1) {
                val rect = Rect(left, y, left + r * 2, y + r * 2)
                drawPoint(canvas, rect, paint)
                left += r * 2
            }


            y += r * 2
        }

        Log.d(TAG, "r: " + r)
        Log.d(TAG, "y: " + y)
        return bitmap
    }

    private fun drawPoint(canvas: Canvas, rect: Rect, paint: Paint) {
        // The cell is shrunk by mPointPadding on every side; for example, the cell (0,0,4,4) is
        // drawn as (1,1,3,3).
        canvas.drawRect((rect.left + mPointPadding).toFloat(), (rect.top + mPointPadding).toFloat(), (rect.left + rect.width() - mPointPadding).toFloat(), (rect.top + rect.height() - mPointPadding).toFloat(), paint)
    }

    override fun onClick(v: View) {
        // Views are compared by reference against the fields wired in setupButtons. Each menu
        // branch logs an analytics event before it navigates.
        if (v == mLedScroll) {
            Statistics.menuEvent(this, "字幕滚动")
            startActivity(Intent(this, MainActivity::class.java))
        } else if (v == mArtScroll) {
            Statistics.menuEvent(this, "手绘滚动")
            startActivity(Intent(this, ArtListActivity::class.java))
        } else if (v == mTextScroll) {
            Statistics.menuEvent(this, "文字滚动")
            startActivity(Intent(this, TextScrollActivity::class.java))
        } else if (v == mClock) {
            Statistics.menuEvent(this, "时钟")
            startActivity(Intent(this, ClockActivity::class.java))
        } else if (v == mContactUs) {
            Statistics.menuEvent(this, "关于我们")
            startActivity(Intent(this, AboutActivity::class.java))
        } else if (v == mRateUs) {
            Statistics.menuEvent(this, "给我们评分")
            // The market scheme is wrapped in a chooser, so the user picks which installed app
            // opens the store page.
            val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName))
            startActivity(Intent.createChooser(goToMarket, ""))
        } else if (v == mRemoveAd) {
            MobclickAgent.onEvent(this, "ClickPay")
            DialogUtils.showUpgradeProDialog(this)
        } else if (v == mCloseLockScreenBtn) {
            // This persists None and hides the button at once; onResume would also keep it hidden
            // on later returns.
            Constants.setLockScreenType(this, Constants.LockScreenType.None)
            mCloseLockScreenBtn!!.visibility = View.GONE
        }
    }

    /**
     * The dialog cannot be cancelled, so only the negative button, which has no listener, closes
     * it.
     */
    fun showDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setNegativeButton("好的", null)
        builder.create().show()
    }

    private fun checkPermission() {
        // Only permissions that are not yet granted are collected, and READ_PHONE_STATE is asked
        // for only outside Google Play builds.
        val list = ArrayList<String>()
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (!Constants.isGooglePlayVersion() && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.READ_PHONE_STATE)
        }


        // When everything is already granted, no request is made and no result callback follows.
        if (list.size > 0) {
            ActivityCompat.requestPermissions(this, list.toTypedArray(), 1000)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Must match the request code passed in checkPermission.
        // Only the storage result is counted; a cancelled request has none.
        val storage = permissions.indexOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (requestCode == 1000 && storage in grantResults.indices) {
            if (grantResults[storage] != PackageManager.PERMISSION_GRANTED) {
                MobclickAgent.onEvent(this, "denied_write_external")
            } else {
                MobclickAgent.onEvent(this, "granted_write_external")
            }
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so changing visibility here is
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppActive(event: ActiveSuccessEvent) {
        mRemoveAd!!.visibility = View.GONE
    }

    companion object {

        /**
         * This tag is used by the debug logs in getBackgroudBitmap.
         */
        private val TAG = WelcomeActivity::class.java.simpleName
    }
}
