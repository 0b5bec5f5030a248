/*
 * Renders text as an LED dot matrix on a SurfaceView: the text is drawn at a small pixel size, and
 * each pixel of that bitmap becomes one dot in a 2r-pixel cell, with r derived from the view
 * height and the resolution. Property setters raise mIsDirty, and the text, color, size and
 * anti-alias setters also rebuild the small text bitmap at once. The draw thread sees the flag and
 * posts one message to a HandlerThread. That thread rebuilds the background dot grid, the enlarged
 * text bitmap and the scroll range. The draw thread takes those staged bitmaps when mBitmapUpdate
 * is set, composes background and text into mBackendBitmap at column currentIndex, copies the
 * result to the surface and then advances currentIndex, while three locks guard the bitmaps shared
 * between the UI, handler and draw threads.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.symezo.app.ledscreen.R
import java.util.Timer
import java.util.TimerTask

class LEDScreenSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
  : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

  companion object {
    private val TAG = LEDScreenSurfaceView::class.java.simpleName
    /**
     * Upper bound on cached tinted icon bitmaps in mPointBitmapList; once the list reaches this
     * size, its oldest entry is removed before a new one is added.
     */
    private var MAX_POINT_BITMAP_CACHE_SIZE = 10
  }

  /**
   * Full-view frame the draw thread composes on each tick before copying it to the surface; it is
   * also what getBackendBitmap copies and what the listener receives.
   */
  private var mBackendBitmap: Bitmap? = null
  private var mBackendCanvas: Canvas? = null
  private var mBackgroudBitmap: Bitmap? = null
  private var mTextDisplayBitmap: Bitmap? = null
  /**
   * The bitmaps ending in 2 are built on the handler thread and are only moved into
   * mBackgroudBitmap and mTextDisplayBitmap by the draw thread at the start of a frame, so each
   * frame uses one pair of bitmaps throughout.
   */
  private var mBackgroudBitmap2: Bitmap? = null
  private var mTextDisplayBitmap2: Bitmap? = null
  private var mIconBitmap: Bitmap? = null

  //前景画笔
  private val mFgPaint = Paint()

  private val mAccentPaint: Paint

  //点阵精度
  private var mResolution = 0

  //字体大小
  private var mTextSize = 0

  //速度
  private var mInterval = 0

  //是否移动
  private var mMoving = false

  //点的内边距
  private var mPointPadding = 0

  //是否闪烁
  private var mFlash = false

  //字体显示方向
  private var mOrientation: Orientation? = null

  //要显示的文字
  var text: String? = null
    set(text) {
      field = text
      synchronized(mTextBitmapLock) {
        textBitmap = getStringData(text)
      }
      mIsDirty = true
    }

  //要显示的文字加载成的Bitmap
  var textBitmap: Bitmap? = null
    private set

  /**
   * ARGB pixels of textBitmap in row-major order, written by getStringData together with it and
   * read by getTextDisplayBitmap at index x + y * width.
   */
  private var mBitmapData: IntArray? = null
  private val mPointBitmapList = ArrayList<PointBitmap>()
  /**
   * Set by the handler thread after a rebuild and cleared by the draw thread once it has taken the
   * staged bitmaps.
   */
  private var mBitmapUpdate =false

  //是否抗锯齿
  var isAntiAlias = true
    set(antiAlias) {
      field = antiAlias
      //更新点阵点列表
      synchronized(mTextBitmapLock) {
        textBitmap = getStringData(text)
      }
      mIsDirty = true
    }

  /**
   * 是否启用霓虹灯效果
   */
  var isNeonMode = false
    set(neonMode){
      field = neonMode
      mIsDirty = true
    }

  /**
   * 是否修改字体颜色
   */
  private var mChangeColorEnable = false
  /**
   * Seconds between color steps; enableColorChange overwrites it before any timer starts.
   */
  private var mChangeColorInterval = 2 //2sec
  //字体颜色数组
  private var mFontColors: IntArray? = null
  //字体对应背景颜色数组
  private var mBgColors: IntArray? = null
  //当前状态位置
  private var mColorIndex = 0
  private var mTimer: Timer? = null

  //添加锁
  private val mTextBitmapLock = Any()
  /**
   * mTextBitmapLock guards textBitmap and mBitmapData between the UI-thread setters that rebuild
   * them and the handler thread that enlarges them; this lock keeps drawing into mBackendBitmap
   * apart from getBackendBitmap's copy and from release; mIconBitmapLock does the same for
   * decoding, tinting and recycling the icon.
   */
  private val mBackendBitmapLock = Any()
  private val mIconBitmapLock = Any()

  //字体移动步长（步长决定了一个时刻的移动点阵的多少）
  var step = 1

  enum class PointType(val value: Int) {
    CIRCLE(0),
    RECT(1),
    HEART(2),
    STAR(3),
    FLOWER(4),
    CHECKEN(5),
    FISH(6),
    TREE(7)
  }

  //点的样式
  var pointType: PointType? = null
    set(type) {
      mIsDirty = true
      field = type
      // Only the icon types pick a resource; CIRCLE and RECT are drawn as shapes and keep whatever
      // iconRes held before.
      when (type) {
        LEDScreenSurfaceView.PointType.CHECKEN -> iconRes = R.mipmap.checken3
        LEDScreenSurfaceView.PointType.FLOWER -> iconRes = R.mipmap.flower3
        LEDScreenSurfaceView.PointType.STAR -> iconRes = R.mipmap.star3
        LEDScreenSurfaceView.PointType.FISH -> iconRes = R.mipmap.fish3
        LEDScreenSurfaceView.PointType.TREE -> iconRes = R.mipmap.tree3
        LEDScreenSurfaceView.PointType.HEART -> iconRes = R.mipmap.heart3
      }
    }

  //点阵图标资源
  var iconRes = 0
    set(value) {
      field = value
      mIsDirty = true
    }

  //滚动起始位置
  private var mStartIndex: Int = 0

  //滚动结束位置
  private var mEndIndex: Int = 0

  //刷新次数
  private var mUpdateCount = 0L
  /**
   * Background thread whose looper runs handleDrawMsg, so bitmap rebuilding happens off the UI and
   * draw threads; it is quit in onDetachedFromWindow.
   */
  private val mHandlerThread: HandlerThread

  private val mHandler: Handler

  //发送到消息队列
  private var MSG_SET_DIRTY = 0

  //是否更新点阵点列表
  private var mIsDirty = false

  //模糊半径
  var blurRadius = 0
     set(value) {
       field = value
       mIsDirty = true
     }

  //滚动方向标识（左到右、右到左）
  var isLeft2Right = false
    set(value) {
      field = value
      mIsDirty = true
    }

  //背景颜色
  var bgColor = 0
    set(bgColor) {
      field = bgColor
      mIsDirty = true
    }

  //字的颜色
  var foregroundColor = 0
    set(foregroundColor) {
      field = foregroundColor
      synchronized(mTextBitmapLock) {
        textBitmap = getStringData(text)
      }
      mIsDirty = true
    }

  //点阵精度
  var resolution: Int
    get() = mResolution
    set(resolution) {
      mResolution = resolution
      mIsDirty = true
    }

  //刷新间隔
  var interval: Int
    get() = mInterval
    set(interval) {
      mInterval = interval
      mIsDirty = true
    }

  //是否移动
  var isMoving: Boolean
    get() = mMoving
    set(moving) {
      mMoving = moving
      mIsDirty = true
    }

  //是否闪烁
  var isFlash: Boolean
    get() = mFlash
    set(flash) {
      mIsDirty = true
      mFlash = flash
    }

  //当前移动的位置(点阵的坐标)
  var currentIndex: Int = 0

  //字体方向
  var orientation: Orientation?
    get() = mOrientation
    set(orientation) {
      mIsDirty = true
      mOrientation = orientation
    }

  //字体大小
  var textSize: Int
    get() = mTextSize
    set(textSize) {
      mIsDirty = true
      mTextSize = textSize
      synchronized(mTextBitmapLock) {
        textBitmap = getStringData(text)
      }
    }

  enum class Orientation {
    LEFT, RIGHT, CNETER
  }

  inner class PointBitmap {
    var bitmap: Bitmap? = null
    var color: Int = 0
    var type: PointType? = null
  }

  /**
   * Dot radius in view pixels: the view height divided by mResolution and by 2, rounded to
   * nearest. For height 320 and resolution 16, 320 / 16 / 2 + 0.5 = 10.5 gives r = 10 and padding
   * 2. Reading r also resets mPointPadding to 20 % of it, and both grid builders read r before
   * drawing so the padding matches. A height of 0 gives r = 0, which update treats as nothing to
   * draw.
   */
  private val r: Int
    get() {
      val r = (height * 1.0f / mResolution / 2.0f + 0.5f).toInt()
      mPointPadding = (r * 0.2).toInt()
      return r
    }

  /**
   * Enlarges textBitmap so each of its pixels becomes a 2r by 2r dot cell; a 40 by 11 text bitmap
   * with r = 10 gives an 800 by 220 result. It runs under mTextBitmapLock so mBitmapData comes
   * from the same getStringData call. The first pass lays down every solid dot, and the second
   * adds an OUTER blur halo around each non-transparent dot, so the halos are drawn after all the
   * solid dots.
   */
  private fun getTextDisplayBitmap(): Bitmap {
    val r = r
    val bitmapData = mBitmapData!!
    val width = textBitmap!!.width * r * 2
    val height = textBitmap!!.height * r * 2
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The halo width scales with dot size: r = 10 and blurRadius 3 give a 30-pixel blur; zero or a
    // negative blurRadius leaves the filter null and skips the halo pass.
    val rBlur =if (blurRadius >0 ) BlurMaskFilter((r* blurRadius).toFloat(), BlurMaskFilter.Blur.OUTER) else null
    var offsetX =0
    var offsetY =0
    for (y in 0..textBitmap!!.height - 1) {
      offsetX =0
      for (x in 0..textBitmap!!.width - 1) {
        // If the neon is on
        if (isNeonMode) {
          // Guarantee the filter is not null (blur is over 0
          // And the data is not a transparent one
          if (rBlur != null && Color.alpha(bitmapData[x + y * textBitmap!!.width]) > 0) {
            // This point is solid
            mFgPaint.color = Color.WHITE
          } else {
            // First draw the solid state point
            mFgPaint.color = bitmapData[x + y * textBitmap!!.width]
          }
        } else {
          mFgPaint.color = bitmapData[x + y * textBitmap!!.width]
        }
        // mFgPaint is shared, so this clears any halo filter left from the second pass of a
        // previous rebuild.
        mFgPaint.maskFilter = null
        drawPoint(canvas, Rect(offsetX, offsetY, offsetX +r *2, offsetY +r *2), mFgPaint, mPointPadding)
        offsetX +=r *2
      }
      offsetY +=r *2
    }
    offsetX =0
    offsetY =0
    //draw neon region
    // Here, Run the second half of the point matrix
    for (y in 0..textBitmap!!.height - 1) {
      offsetX =0
      for (x in 0..textBitmap!!.width - 1) {
        mFgPaint.color = bitmapData[x + y * textBitmap!!.width]
        mFgPaint.maskFilter = null
        if (rBlur != null && Color.alpha(mFgPaint.color) > 0) {
          // Draw the second blur of the point
          mFgPaint.maskFilter = rBlur
          drawPoint(canvas, Rect(offsetX, offsetY, offsetX +r *2, offsetY +r *2), mFgPaint, mPointPadding)
        }
        offsetX +=r *2
      }
      offsetY +=r *2
    }
    return bitmap
  }

  //绘制背景图
  private val backgroudBitmap: Bitmap
    get() {
      // Rebuilt on each read: a view-sized bitmap tiled with bgColor dots on the same 2r grid as
      // the text, so the text dots land on background dots. Rows continue while offsetY <= height,
      // so the last row can be cut at the bottom edge.
      val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bitmap)
      val paint = Paint()
      paint.style = Paint.Style.FILL
      paint.isAntiAlias = false
      paint.color = bgColor

      val r = r
      var offsetY = 0
      while (offsetY <= height) {
        var offsetX = 0
        for (x in 0..width / r * 2 - 1) {
          drawPoint(canvas, Rect(offsetX, offsetY, offsetX + r * 2, offsetY + r * 2), paint, mPointPadding)
          offsetX += r * 2
        }
        offsetY += r * 2
      }
        Log.d(TAG, "r: $r")
        Log.d(TAG, "y: $offsetY")
      return bitmap
    }

  /**
   * The copy is taken under mBackendBitmapLock, so it cannot overlap the background or text
   * drawing steps, each of which holds that lock; the !! throws if the draw thread has not yet
   * created mBackendBitmap.
   */
  fun getBackendBitmap(): Bitmap {
    //创建位图的副本
    synchronized(mBackendBitmapLock) { return Bitmap.createBitmap(mBackendBitmap!!) }
  }

  /**
   * Defaults go through the setters where they exist, so mIsDirty is already true and the first
   * draw-thread pass requests a rebuild.
   */
  init {
    mFgPaint.style = Paint.Style.FILL
    mFgPaint.isAntiAlias = false

    mAccentPaint = Paint()
    mAccentPaint.style = Paint.Style.FILL
    mAccentPaint.isAntiAlias = true
    mAccentPaint.isDither = true
    mAccentPaint.color = Color.argb(40, 255, 255, 255)

    mResolution = 16//点阵精度
    mTextSize = 11
    mInterval = 1//移动间隔
    mMoving = true
    mPointPadding = 2
    pointType = PointType.CIRCLE//点阵点为圆形
    mFlash = false
    mOrientation = Orientation.RIGHT//默认移动方向为RIGHT
    // foregroundColor is still 0 here, so this first text bitmap is drawn in a fully transparent
    // color until a color is set, which rebuilds it.
    text = "我 I Love You"//要显示的文字
    isLeft2Right = false//移动方向
    holder.addCallback(this)

    // The handler exists once construction ends, before surfaceCreated can start a draw thread
    // that posts to it.
    mHandlerThread = HandlerThread(this.javaClass.simpleName)
    mHandlerThread.start()
    mHandler = object : Handler(mHandlerThread.looper) {
      override fun handleMessage(msg: Message) {
        handleDrawMsg(msg)
      }
    }
  }

  /**
   * Runs on the handler thread. The icon is decoded first because drawPoint tints it for the icon
   * dot types while building both the background and the text bitmaps. Results go to the staged
   * bitmaps and the scroll range, and mBitmapUpdate tells the draw thread to take them.
   */
  private fun handleDrawMsg(msg: Message) {
      if (msg.what ==MSG_SET_DIRTY){
        synchronized(mIconBitmapLock) {
          mIconBitmap = BitmapFactory.decodeResource(resources, iconRes)
        }
        mBackgroudBitmap2 = backgroudBitmap
        synchronized(mTextBitmapLock) {
          if (textBitmap != null) {
            mTextDisplayBitmap2 = getTextDisplayBitmap()
            val r = r
            // Ranges are in dot columns, with width / r / 2 the number of visible columns. With a
            // width of 1080 px, r = 10 and a text 40 columns wide, RIGHT runs from -40 (the text
            // just off the left edge) to 54, LEFT runs from 54 to -40, and CNETER fixes both ends
            // at 54 / 2 - 40 / 2 = 7.
            when (mOrientation) {
              Orientation.RIGHT -> {
                mStartIndex = -textBitmap!!.width
                mEndIndex = width / r / 2
              }
              Orientation.LEFT -> {
                mStartIndex = width / r / 2
                mEndIndex = -textBitmap!!.width
              }
              Orientation.CNETER -> {
                mStartIndex = width / r / 2 / 2 - textBitmap!!.width / 2
                mEndIndex = mStartIndex
                currentIndex = mStartIndex
              }
            }

            // A still display only moves the start to column 1; currentIndex goes there only
            // through the restart branch below or the CNETER case above.
            if (!mMoving) {
              mStartIndex = 1
            }
            // restart sets mRestart and the draw thread holds frames until this point, so the jump
            // back to the start happens with the new range already in place.
            if (mRestart) {
              currentIndex = mStartIndex
              mRestart = false
            }
          } else {
            // With no text there is no range to wait for.
            mRestart = false
          }
        }
        mBitmapUpdate =true
      }

  }

  /**
   * 只需要发出一个消息，指示系统进行绘制
   * 同时线程从消息队列中获取消息时再进行绘制
   */
  private fun sendDirty() {
    // Removing a pending request first collapses a burst of property changes into one rebuild.
    mHandler.removeMessages(MSG_SET_DIRTY)
    mHandler.sendEmptyMessage(MSG_SET_DIRTY)

  }

  /**
   * Frame loop bound to one surface; surfaceCreated starts a fresh thread each time, and
   * surfaceDestroyed stops it with setRun(false) and joins it.
   */
  inner class DrawThread(private val mHolder: SurfaceHolder) : Thread() {
    private val TAG = DrawThread::class.java.simpleName

    @Volatile private var mIsRun: Boolean = false

    /**
     * Time of the last drawn frame in ms; a frame is drawn only after more than mInterval ms have
     * passed.
     */
    internal var last: Long = 0

    var mTextPaint: Paint
    var mClipRect = Rect()

    fun setRun(run: Boolean) {
      mIsRun = run
    }

    /**
     * Advances the scroll by step columns after each drawn frame and reports to onUpdateListener.
     * It does nothing without text, with r = 0, when not moving, or while a restart is pending.
     * Passing the end wraps currentIndex to the start and sets finishedOne. One formula gives
     * progress for both directions: LEFT from 54 to -40 at column 7 gives (54 - 7) / (54 + 40) *
     * 100 = 50, and RIGHT from -40 to 54 at column 7 gives -47 / -94 * 100 = 50.
     */
    fun update() {
      if (textBitmap == null || r == 0) {
        return
      }
      if (mMoving) {
        if (mRestart) {
          return
        }
        var finishedOne = false
        mUpdateCount++
        val progress: Int
        if (mOrientation == Orientation.LEFT) {
          currentIndex -= step
          if (currentIndex < mEndIndex) {
            currentIndex = mStartIndex
            finishedOne = true
          }
          progress = ((mStartIndex - currentIndex) * 1.0f / (mStartIndex - mEndIndex) * 100).toInt()
        } else if (mOrientation === Orientation.RIGHT) {
          currentIndex += step
          if (currentIndex > mEndIndex) {
            currentIndex = mStartIndex
            finishedOne = true
          }
          progress = ((mStartIndex - currentIndex) * 1.0f / (mStartIndex - mEndIndex) * 100).toInt()
        } else if (mOrientation === Orientation.CNETER && mUpdateCount % 5 == 0L) {
          finishedOne = true
          progress = 0
        } else {
          progress = 0
        }
        if (onUpdateListener != null) {
          // Called on the draw thread with the live mBackendBitmap itself, while the surface
          // canvas is still locked.
          onUpdateListener!!.onUpdate(mBackendBitmap, mInterval.toLong(), progress, finishedOne)
        }
      }
    }

    init {
      mTextPaint = Paint()
    }

    /**
     * Busy loop that checks the dirty flag and the interval on every pass; while mRestart is set
     * it skips frames without drawing until the handler thread clears the flag.
     */
    override fun run() {
      while (mIsRun) {
        //检查是否需要重新生成点阵点列表
        if (mIsDirty) {
          sendDirty()
          mIsDirty = false
        }
        val now = System.currentTimeMillis()
        if (now - last > mInterval) {
          if (mRestart) {
            continue
          }
          last = now
          var canvas: Canvas?
          synchronized(mHolder) {
            canvas = mHolder.lockCanvas()
            if (canvas == null) {
              // A null canvas ends run outright and skips the final log; the thread does not
              // retry.
              return
            }
            canvas!!.drawColor(Color.BLACK)

            if (mBitmapUpdate){
              mBackgroudBitmap =mBackgroudBitmap2
              mTextDisplayBitmap =mTextDisplayBitmap2
              mBitmapUpdate =false
            }

            // Recreated when its width no longer matches the staged background, which happens
            // after a size change and the rebuild that onSizeChanged requests.
            if (mBackendBitmap == null || (mBackgroudBitmap != null && mBackendBitmap!!.width != mBackgroudBitmap!!.width)) {
              //创建指定宽高的背景位图
              mBackendBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
              mBackendCanvas = Canvas(mBackendBitmap!!)


            }
            mClipRect.set(0, 0, mBackendBitmap!!.width, mBackendBitmap!!.height)

            mBackendCanvas!!.clipRect(mClipRect)

            synchronized(mBackendBitmapLock) {

              // Cleared to black before the background, so the transparent gaps of the dot grid
              // show black.
              mBackendCanvas!!.drawColor(Color.BLACK)
              if (mBackgroudBitmap != null) {

                mBackendCanvas!!.drawBitmap(mBackgroudBitmap!!, 0f, 0f, null)
              }

            }

            if (textBitmap == null) {
              Log.d(TAG, "mTextBitmap is null")
            } else {
              val r = r
              // The text is placed in whole dot columns, so its dots line up with the background
              // grid; a negative index puts it partly or fully past the left edge.
              val offsetX = r * 2 * currentIndex
              var offsetY = 0
              if (mTextSize < mResolution) {

                // Centers text shorter than the resolution in whole dot rows: resolution 16 and a
                // text bitmap 11 high give (16 - 11) / 2 = 2 rows, which is 40 px at r = 10.
                offsetY = (mResolution - textBitmap!!.height) / 2 * (r * 2)
              }

              val paint = mTextPaint
              if (mFlash) {
                // The alpha alternates with the parity of currentIndex, so the flash follows the
                // scroll steps, and a display whose index does not change never flashes.
                // mTextPaint also draws the composed frame onto the surface below, so the half
                // alpha applies to the whole frame.
                paint.alpha = if (currentIndex % 2 == 0) 128 else 255

              } else {
                paint.alpha = 255
              }

              //x, y是绘制Bitmap左上角的点
              synchronized(mBackendBitmapLock) {
                  if(mTextDisplayBitmap !=null) {
                      mBackendCanvas!!.drawBitmap(mTextDisplayBitmap!!, offsetX.toFloat(), offsetY.toFloat(), paint)
                  }
              }
            }
            mClipRect.set(0, 0, width, height)
            canvas!!.clipRect(mClipRect)
            canvas!!.drawBitmap(mBackendBitmap!!, 0f, 0f, mTextPaint)
            // update runs after the frame is composed, so the listener sees the position just
            // drawn, and the next frame uses the advanced index.
            update()
            mHolder.unlockCanvasAndPost(canvas)
          }
        }
      }
      Log.d(TAG, "destroy!!!")
    }

  }

  interface OnUpdateListener {
    /**
     * 当发生刷新发生的时候回调
     * @param bitmap 涂抹过背景的bitmap
     * @param interval 刷新间隔(ms)
     * @param progress 当前进度
     * @param finishedOne 是否已经移动到尽头,重新开始新的一轮了
     */
    fun onUpdate(
      bitmap: Bitmap?,
      interval: Long,
      progress: Int,
      finishedOne: Boolean
    )
  }

  private var mDrawThread: DrawThread? = null
  var onUpdateListener: OnUpdateListener? = null
  /**
   * Set by restart on the caller's thread, cleared on the handler thread and read by the draw
   * thread; volatile so that the draw thread sees both changes.
   */
  @Volatile private var mRestart = false

  /**
   * 获取字符串所对应的图片数据
   * 只根据前景色生成，当前不支持绘制背景色
   *
   * @param str 传入的字符串
   * @return 返回字符串图片数据
   */
  private fun getStringData(str: String?): Bitmap? {
    // Also stores the pixels in mBitmapData; for empty or sizeless text it returns null and leaves
    // mBitmapData from the previous text.
    if ((TextUtils.isEmpty(str))) {
      return null
    }
    // Trailing empty lines are dropped, so text ending in one newline renders a single row.
    val lines = str!!.split(Regex("\n")).dropLastWhile { it.isEmpty() }.toTypedArray()
    val textPaint = Paint()
    textPaint.textSize = mTextSize.toFloat() //设置字体大小
    textPaint.textAlign = Paint.Align.LEFT
    textPaint.isAntiAlias = isAntiAlias

    var textWidth = 0f
    var totalHeight = 0
//求宽和高
    lines.forEach {
      val bounds = Rect()
      // The bounds are measured over the whole string rather than the line, so every row gets the
      // same height and the total is the row count times that height.
      textPaint.getTextBounds(str, 0, str.length, bounds)
      totalHeight = totalHeight + bounds.height()
      val width = textPaint.measureText(it)
      if (width > textWidth) {
        textWidth = width
      }
    }

    // The width is that of the widest line, and the height is the sum of the row heights. Text
    // of only spaces or newlines has no size and gives no bitmap.
    if (Math.round(textWidth) == 0 || totalHeight == 0) return null
    val textBitmap = Bitmap.createBitmap(Math.round(textWidth), totalHeight, Bitmap.Config.ARGB_8888)
    val tCanvas = Canvas(textBitmap)

    textPaint.color = foregroundColor //设置前景色
    lines.forEachIndexed { index, s ->
      val bounds = Rect()
      textPaint.getTextBounds(str, 0, str.length, bounds)
      val height = bounds.height()
      // exactCenterY is the center of the bounds relative to the baseline, so this baseline puts
      // each row's glyph center at the row middle. Height 10 with bounds -9 to 1 gives a center of
      // -4, so row 0's baseline is 5 + 4 = 9 and row 1's is 19.
      tCanvas.drawText(s, 0f, height / 2 + index * height - bounds.exactCenterY(), textPaint)
    }

    val data = IntArray(textBitmap.width * textBitmap.height)
    textBitmap.getPixels(data, 0, textBitmap.width, 0, 0, textBitmap.width, textBitmap.height)
    Log.d(TAG, "textbitmap height " + textBitmap.height)
    mBitmapData = data
    return textBitmap
  }

  /**
   * Draws one dot inside a 2r cell: circles shrink the radius by padding, and rectangles are inset
   * on all sides. Icon types draw the cached tinted icon, which keeps its full 2r size and is only
   * shifted by padding.
   */
  private fun drawPoint(canvas: Canvas, rect: Rect, paint: Paint, padding: Int) {
    if (pointType === PointType.CIRCLE) {//判断点阵的类型
      canvas.drawCircle((rect.left + rect.width() / 2).toFloat(), (rect.top + rect.height() / 2).toFloat(),
          (rect.width() / 2 - padding).toFloat(), paint)
    } else if (pointType === PointType.RECT) {
      canvas.drawRect(rect.left.toFloat() + padding, rect.top.toFloat() + padding,
          rect.left + rect.width().toFloat() - padding, rect.top + rect.height().toFloat() - padding, paint)
    } else {
      val bitmap = getPointBitmap(paint.color)
      canvas.drawBitmap(bitmap, rect.left.toFloat() + padding, rect.top.toFloat() + padding, paint)
    }
  }

  /**
   * 获取点阵icon的bitmap
   *
   * @param color icon的颜色
   * @return 返回染色后的bitmap
   */
  private fun getPointBitmap(color: Int): Bitmap {
    // Looks up a tinted icon by size, color and point type in a small first-in, first-out cache,
    // since the same few colors repeat for every dot. It is reached only from rebuilds on the
    // handler thread and needs mIconBitmap already decoded.
    val r = r
    var pointBitmap: PointBitmap
    val size = mPointBitmapList.size
    for (i in 0 until size) {
      pointBitmap = mPointBitmapList[i]
      val bitmap = pointBitmap.bitmap
      if (bitmap!!.width == r * 2 && pointBitmap.color == color && pointBitmap!!.type === pointType) {
        return bitmap
      }
    }
    //创建指定大小并且透明的图片
    val tintedBitmap = Bitmap.createBitmap(r * 2, r * 2, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(tintedBitmap)

    val paint = Paint()
    // Multiplies the icon's RGB by the color's RGB and adds no light, so a white icon becomes the
    // dot color; alpha comes from the paint that drawPoint passes.
    paint.colorFilter = LightingColorFilter(color, 0x00000000)
    synchronized(mIconBitmapLock) {
      val iconWidth = mIconBitmap!!.width
      val iconHeight = mIconBitmap!!.height
      canvas.drawBitmap(mIconBitmap!!, Rect(0, 0, iconWidth, iconHeight), Rect(0, 0, r * 2, r * 2), paint)

    }
    if (mPointBitmapList.size == MAX_POINT_BITMAP_CACHE_SIZE) {

      //如果列表已经满了,删除第一个元素
      mPointBitmapList.removeAt(0)
    }

    pointBitmap = PointBitmap()
    pointBitmap.bitmap = tintedBitmap
    pointBitmap.color = color
    pointBitmap.type = pointType
    mPointBitmapList.add(pointBitmap)
    return tintedBitmap
  }

  /**
   * Stops color cycling and the rebuild thread, dropping any pending rebuild requests first.
   */
  override fun onDetachedFromWindow() {
    stopChangeColorTimer()
    mHandler.removeCallbacksAndMessages(null)
    mHandlerThread.quit()
    super.onDetachedFromWindow()
  }

  override

  fun surfaceCreated(holder: SurfaceHolder) {
    mDrawThread = DrawThread(holder)
    mDrawThread!!.setRun(true)
    mDrawThread!!.start()
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

  }

  /**
   * Blocks until the frame loop ends, so no frame is drawn while the surface is torn down; setting
   * mIsDirty makes the next surface's thread request a rebuild.
   */
  override fun surfaceDestroyed(holder: SurfaceHolder) {
    Log.d(TAG, "surfaceDestroyed")
    if (mDrawThread != null) {
      mDrawThread!!.setRun(false)
      try {
        mDrawThread!!.join()
      } catch (e: InterruptedException) {
        e.printStackTrace()
      }

      mDrawThread = null
    }

    mIsDirty = true

  }

  /**
   * r and the grid size depend on the view size, so a resize triggers a rebuild.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    mIsDirty = true
  }

  override fun onRestoreInstanceState(state: Parcelable) {
    super.onRestoreInstanceState(state)
    Log.d(TAG, "onRestoreInstanceState")
  }

  /**
   * @param interval 颜色变换的时间间隔(秒),为0时停止变换
   * @param fontColors 字体颜色数组
   * @param bgColors 背景颜色数组<必须与字体颜色数组一一对应</>
   */
  fun enableColorChange(interval: Int, fontColors: IntArray, bgColors: IntArray) {
    // Colors are cycled only when both arrays have the same length, and an interval of 0 stops
    // cycling. The timer fires at once and then every interval seconds. Each tick advances the
    // index first, so with three colors the order applied is 1, 2, 0, 1.
    mChangeColorEnable = true
    mChangeColorInterval = interval
    mFontColors = fontColors
    mBgColors = bgColors
    mColorIndex = 0

    if (interval == 0) {
      stopChangeColorTimer()
    } else if (mFontColors != null && mBgColors != null && mFontColors!!.size == mBgColors!!.size) {
      stopChangeColorTimer()
      startChangeColorTimer()
    }
  }

  /**
   * 停止字体和背景颜色循环切换
   */
  fun disableColorChange() {
    mChangeColorEnable = false
    stopChangeColorTimer()
  }

  private fun startChangeColorTimer() {
    mTimer = Timer()
    mTimer!!.schedule(object : TimerTask() {
      override fun run() {
        // Posted to the UI thread, where the setters rebuild the text bitmap and mark the view
        // dirty.
        post {
          mColorIndex = (mColorIndex + 1) % mFontColors!!.size
          foregroundColor = mFontColors!![mColorIndex]
          bgColor = mBgColors!![mColorIndex]
        }
      }
    }, 0, (mChangeColorInterval * 1000).toLong())
  }

  private fun stopChangeColorTimer() {
    if (mTimer != null) {
      mTimer!!.cancel()
      mTimer = null
    }
  }

  /**
   * 重新开始
   * 该操作会使移动方向继续保持不变。例如左移，就会从右边重新开始移动
   */
  fun restart() {
    // Does not move currentIndex itself; it makes the draw thread wait until the handler rebuild
    // resets currentIndex to mStartIndex.
    mRestart = true
    mIsDirty = true
    mUpdateCount = 0
  }

  /**
   * Recycles the bitmaps held by the view; it does not stop the draw or handler threads.
   */
  fun release() {
    if (mBackgroudBitmap != null) {
      Log.d(TAG, "recycle background bitmap")
      mBackgroudBitmap!!.recycle()
    }
    if (mTextDisplayBitmap !=null){
      mTextDisplayBitmap!!.recycle()
    }
    synchronized(mTextBitmapLock) {
      if (textBitmap != null) {
        textBitmap!!.recycle()
      }
    }

    synchronized(mIconBitmapLock) {
      if (mIconBitmap != null) {
        mIconBitmap!!.recycle()
      }
    }
    synchronized(mBackendBitmapLock) {
      if (mBackendBitmap != null) {
        mBackendBitmap!!.recycle()
      }
    }
    for (pointBitmap in mPointBitmapList) {
      pointBitmap.bitmap!!.recycle()
    }
  }

}
