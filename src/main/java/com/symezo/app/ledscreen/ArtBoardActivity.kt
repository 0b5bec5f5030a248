/*
 * Runs a drawing screen around an ArtBoard view. onCreate sizes and creates the board's canvas,
 * applies the brush type, size and color kept in the "ArtBoardSetting" preferences, and can load
 * an existing artwork passed as the "artData" extra. The board's change listener sets mEdited,
 * which gates both the save button and the back-press path. Saving runs saveArtImplement on a new
 * thread behind a progress dialog; it writes the board's backupBitmap as a PNG, then inserts a new
 * ArtData row or updates the existing one through DBHelper.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.Button
import android.widget.SeekBar

import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.dialogs.BaseDialog
import com.symezo.app.ledscreen.dialogs.BrushSelectDialog
import com.symezo.app.ledscreen.dialogs.BrushSizeDialog
import com.symezo.app.ledscreen.dialogs.MyAlertDialog
import com.symezo.app.ledscreen.dialogs.MyProgressDialog
import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.models.brush.Brush
import com.symezo.app.ledscreen.models.brush.BrushFactory
import com.symezo.app.ledscreen.views.ArtBoard
import com.umeng.analytics.MobclickAgent

import io.github.skyhacker2.colorslider.ColorPickerDialog

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class ArtBoardActivity : Activity() {
    private var mBrush: Brush? = null
        private set
    /**
     * Last color chosen for drawing. The eraser paints with mBackgroundColor instead and leaves
     * this field alone, so picking another brush later restores it.
     */
    private var mBrushColor = Color.WHITE
    /**
     * Serves as both the eraser's stroke color and the board's background color.
     */
    private val mBackgroundColor = Color.BLACK
    /**
     * Holds 0 until onCreate reads the stored size, which defaults to 21.
     */
    private var mBrushSize: Int = 0
    private var mSharedPreferences: SharedPreferences? = null
    /**
     * Used to build the output path only while mArtData is null. It is a timestamp name for a new
     * artwork, or the loaded artwork's name.
     */
    private var mFileName: String? = null
    private var mEdited: Boolean = false
    /**
     * Null for an artwork that has never been saved. The first successful save sets it, so every
     * later save overwrites the same file through the update branch.
     */
    var mArtData: ArtData? = null
        private set

    private var mArtBoard: ArtBoard? = null

    private var mResetButton: Button? = null
    private var mBrushButton: Button? = null
    private var mEraserBrushButton: Button? = null
    private var mSaveButton: Button? = null
    private var mBrushSizeButton: Button? = null
    private var mBrushColorButton: Button? = null
    private var mUndoButton: Button? = null
    /**
     * A new dialog replaces this on each showSavingDialog call. The background thread dismisses
     * whichever instance is current when it finishes.
     */
    var mSavingDialog: MyProgressDialog? = null
        private set
    private var mSeekBar: SeekBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_artboard)

        val intent = intent
        val artData = intent.getSerializableExtra("artData") as? ArtData
        // Multiplies the screen width. With the default of 2, a 1080-pixel-wide screen gives a
        // 2160-pixel canvas, while the height stays the screen height.
        val canvasSize = intent.getIntExtra("canvasSize", 2)

        //for brush
        mSharedPreferences = getSharedPreferences("ArtBoardSetting", Context.MODE_PRIVATE)
        mBrushColor = mSharedPreferences!!.getInt(PREF_BRUSH_COLOR, ContextCompat.getColor(this, R.color.colorPrimary))
        mBrushSize = mSharedPreferences!!.getInt(PREF_BRUSH_SIZE, 21)
        // Defaults to the neon brush type on first run.
        mBrush = BrushFactory.createBrushWithType(mSharedPreferences!!.getInt(PREF_BRUSH, BrushFactory.TYPE_NEON))

        mResetButton = findViewById(R.id.reset)
        mArtBoard = findViewById(R.id.art_board)
        mEraserBrushButton = findViewById(R.id.eraser_brush)
        mSaveButton = findViewById(R.id.save)
        mBrushButton = findViewById(R.id.brush)
        mBrushSizeButton = findViewById(R.id.brush_size)
        mBrushColorButton = findViewById(R.id.brush_color)
        mUndoButton = findViewById(R.id.undo)

        val screenSize = Point()
        windowManager.defaultDisplay.getSize(screenSize)
        Log.d(TAG, "screen width " + screenSize.x)
        mArtBoard!!.canvasWidth = screenSize.x * canvasSize
        mArtBoard!!.canvasHeight = screenSize.y

        // Must run after the width and height are set, since the canvas is built from them.
        mArtBoard!!.createCanvas()
        mArtBoard!!.brush = mBrush!!

        mArtBoard!!.brushSize = mBrushSize.toFloat()
        mArtBoard!!.brushColor = mBrushColor

        // Any change the board reports marks the artwork as having unsaved edits.
        mArtBoard!!.onChangedListener = object : ArtBoard.OnChangedListener {
            override fun onChanged() {
                mEdited = true
            }
        }

        if (artData != null) {
            mArtData = artData
            // decodeFile returns null for an unreadable file and an immutable bitmap otherwise.
            // The mutable ARGB_8888 copy lets the board keep drawing on it.
            val bitmap = BitmapFactory.decodeFile(artData.data)?.copy(
                    Bitmap.Config.ARGB_8888, true)
            // A loaded artwork keeps its own width rather than the screen-based one, so the canvas
            // is created again after the width changes. An image that can't be read leaves the
            // new blank canvas, which a save writes back under the artwork's name.
            if (bitmap != null) {
                mArtBoard!!.canvasWidth = bitmap.width
                mArtBoard!!.createCanvas()
                mArtBoard!!.backupBitmap = bitmap
            }
            mFileName = artData.name
        } else {
            // Resolves to seconds, so each new artwork gets a name such as the current time
            // followed by ".png".
            val sf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
            val time = sf.format(Date())
            mFileName = "$time.png"
        }

        mResetButton!!.setOnClickListener { showClearAlertDialog() }
        mUndoButton!!.setOnClickListener { mArtBoard!!.undo() }
        // Switches to the eraser brush painting in the background color. mBrushColor and the
        // stored brush preference are left unchanged.
        mEraserBrushButton!!.setOnClickListener {
            mBrush = BrushFactory.createBrushWithType(BrushFactory.TYPE_ERASER)
            mArtBoard!!.brush = mBrush!!
            mArtBoard!!.brushColor = mBackgroundColor
            mArtBoard!!.setBackgroundColor(mBackgroundColor)
        }

        mSaveButton!!.setOnClickListener {
            // Nothing is written unless the board reported a change. The flag is cleared as the
            // background save starts, and set again if the save fails.
            if (mEdited) {
                mEdited = false
                saveArt()
            }
        }
        mBrushButton!!.setOnClickListener { showSelectBrushDialog() }
        mBrushSizeButton!!.setOnClickListener { showBrushSizeDialog() }
        mBrushColorButton!!.setOnClickListener { showBrushColorDialog() }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Saves size and color on every pause. A brush type of 0 or the eraser type is skipped, so
        // leaving with the eraser active keeps the previously stored brush.
        val editor = mSharedPreferences!!.edit()
        editor.putInt(PREF_BRUSH_SIZE, mBrushSize)
        editor.putInt(PREF_BRUSH_COLOR, mBrushColor)
        val brushType = BrushFactory.getTypeOfBrush(mBrush!!)
        if (brushType != 0 && brushType != BrushFactory.TYPE_ERASER) {
            editor.putInt(PREF_BRUSH, brushType)
        }
        editor.apply()

        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    /**
     * The dialog receives the current size through its arguments. A selection updates the field,
     * used by onPause and the next dialog, updates the board, and is stored at once.
     */
    fun showBrushSizeDialog() {
        val dialog = BrushSizeDialog.newInstance()
        dialog.listener = object : BrushSizeDialog.BrushSizeDialogListener {
            override fun onSelectBrushSize(size: Int) {
                mBrushSize = size
                mArtBoard!!.brushSize = size.toFloat()

                val editor = mSharedPreferences!!.edit()
                editor.putInt(PREF_BRUSH_SIZE, size)
                editor.apply()
            }
        }
        val bundle = Bundle()
        bundle.putInt(BrushSizeDialog.CURRENT_SIZE, mBrushSize)
        dialog.arguments = bundle
        dialog.show(this)
    }

    fun showSelectBrushDialog() {
        val dialog = BrushSelectDialog.newInstance()
        dialog.listener = object : BrushSelectDialog.BrushSelectDialogListener {
            // Reapplies mBrushColor and the background so that switching away from the eraser
            // undoes its black stroke color. The chosen type is stored at once.
            override fun onSelectBrush(brush: Brush) {
                mBrush = brush
                mArtBoard!!.brush = brush
                mArtBoard!!.brushColor = mBrushColor
                mArtBoard!!.setBackgroundColor(mBackgroundColor)

                val editor = mSharedPreferences!!.edit()
                editor.putInt(PREF_BRUSH, BrushFactory.getTypeOfBrush(brush))
                editor.apply()
            }
        }
        // Gives the dialog the class of the board's active brush.
        dialog.currentBrushClass = mArtBoard!!.brush.javaClass

        dialog.show(this)
    }

    fun showBrushColorDialog() {
        // The picker opens at the current color. Each change is applied to the board and stored
        // right away.
        ColorPickerDialog
                .Builder(this)
                .setColor(mBrushColor)
                .setOnColorChangedListener { color: Int ->
                    mBrushColor = color
                    mArtBoard!!.brushColor = mBrushColor

                    val editor = mSharedPreferences!!.edit()
                    editor.putInt(PREF_BRUSH_COLOR, color)
                    editor.apply()
                }
                .setBackgroundColor(ContextCompat.getColor(this, R.color.dialogBgColor))
                .setPresetColors(Constants.colors)
                .create()
                .show()
    }

    fun showClearAlertDialog() {
        val dialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString(BaseDialog.KEY_TITLE, getString(R.string.warning))
        bundle.putString(BaseDialog.KEY_MESSAGE, getString(R.string.are_you_sure_to_clear))
        bundle.putString(BaseDialog.KEY_OK_BUTTON_TITLE, getString(R.string.ok))
        bundle.putString(BaseDialog.KEY_CANCEL_BUTTON_TITLE, getString(R.string.cancel))
        dialog.arguments = bundle
        dialog.buttonsListener = object : MyAlertDialog.ButtonsListener {
            override fun onOkButtonClicked(dialog: MyAlertDialog) {
                // The board is cleared only after the user confirms with OK; Cancel just closes
                // the dialog.
                mArtBoard!!.reset()

                dialog.dismiss()
            }

            override fun onCancelButtonClicked(dialog: MyAlertDialog) {
                dialog.dismiss()
            }
        }
        dialog.show(this)
    }

    fun saveArt() {
        showSavingDialog()
        // The file and database work runs off the UI thread. The dismiss is posted back to the UI
        // thread because dialogs must be touched there.
        Thread(Runnable {
            saveArtImplement()
            runOnUiThread {
                mSavingDialog!!.dismiss()
            }
        }).start()

    }

    fun saveArtImplement() {
        // The whole save is skipped when the board has no backupBitmap.
        val bitmap = mArtBoard!!.backupBitmap
        if (bitmap != null) {
            // First save of a new artwork: writes to mFileName inside the art folder and inserts a
            // database row.
            if (mArtData == null) {
                val dir = Constants.artFolder
                val file = File(dir, mFileName)
                try {
                    val fos = FileOutputStream(file)
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.close()
                    val artData = ArtData()
                    artData.name = mFileName
                    artData.data = file.absolutePath
                    DBHelper.getInstance(this).insertArt(artData)

                    // Set only after the file and row both exist, so that later saves take the
                    // update branch.
                    mArtData = artData
                } catch (e: FileNotFoundException) {
                    // Restoring mEdited lets the next save press or back press try again.
                    e.printStackTrace()
                    mEdited = true
                }

            } else {
                val path = mArtData!!.data
                val file = File(path)
                try {
                    val fos = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.close()

                    // Clears the stored thumbnail in the updated record, because it showed the
                    // image before this save.
                    mArtData!!.thumbnail = null
                    DBHelper.getInstance(this).updateArt(mArtData!!)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    mEdited = true
                }

            }
        }
    }

    fun showSavingDialog() {
        // Made non-cancelable so the user can't dismiss it while the save is still running.
        mSavingDialog = MyProgressDialog.newInstance()
        val bundle = Bundle()
        bundle.putString(BaseDialog.KEY_MESSAGE, getString(R.string.saving))
        mSavingDialog!!.arguments = bundle
        mSavingDialog!!.isCancelable = false
        mSavingDialog!!.show(this)
    }

    override fun onBackPressed() {
        // With unsaved edits, back first saves in the background, then returns mArtData under
        // "artData" with result code 0 and finishes. Without edits, the default back handling runs
        // and no result is set.
        if (mEdited) {
            showSavingDialog()
            Thread(Runnable {
                saveArtImplement()
                runOnUiThread {
                    val result = Intent()
                    result.putExtra("artData", mArtData)
                    setResult(0, result)

                    mSavingDialog!!.dismiss()
                    finish()
                }
            }).start()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Tag for this activity's log lines.
         */
        private val TAG = ArtBoardActivity::class.java.simpleName
        /**
         * The three preference keys shared by onCreate, onPause and the dialog listeners.
         */
        var PREF_BRUSH_SIZE = "brush_size"
            private set
        var PREF_BRUSH_COLOR = "brush_color"
            private set
        var PREF_BRUSH = "brush"
            private set
    }
}
