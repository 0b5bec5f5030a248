/*
 * Drives ArtBoardActivity under Robolectric with synthetic touches and clicks, then checks the
 * stored preferences, the database row, the PNG on disk and pixels drawn from the board view.
 * Storage permission is granted before each test because saving writes into Constants.artFolder.
 * The helpers build a four-event horizontal stroke, fetch a DialogFragment's dialog by tag and
 * collect the ColorView swatches of a view tree.
 */
package com.symezo.app.ledscreen

import android.Manifest
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.models.brush.BrushFactory
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import io.github.skyhacker2.colorslider.ColorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The drawing board (job 11): brush, size and colour dialogs, strokes, save and back; undo, eraser, clear. */
class ArtBoardActivityTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A finger drawn across [board] from x 50 to 150 at [y]. */
    private fun stroke(board: View, y: Float) {
        // All four events share one time. With down at x 50, moves to 100 and 150, and up at 150,
        // the pixel at (100, y) lies on the stroke that the tests later read.
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 100f,
                MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f))
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun dialog(board: ArtBoardActivity, tag: String) =
            board.fragmentManager.run { executePendingTransactions(); (findFragmentByTag(tag) as DialogFragment).dialog }

    /**
     * Depth-first in child order, so index 3 below is the fourth swatch in layout order.
     */
    private fun colorViews(view: View): List<ColorView> = when (view) {
        is ColorView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { colorViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun drawsSavesAndHandsBack() {
        val list = Host.start(ArtListActivity::class.java)
        list.findViewById<View>(R.id.new_art).performClick()
        val board = Host.follow(list) as ArtBoardActivity
        val prefs = board.getSharedPreferences("ArtBoardSetting", 0)

        board.findViewById<View>(R.id.brush).performClick()
        val brushes = dialog(board, "BrushSelectDialog").findViewById<RecyclerView>(R.id.brush_list)
        // The list is waited on until it holds three items, and only then is item 2 clicked; the
        // expected stored type is TYPE_NORMAL.
        Host.waitUntil { brushes.childCount == 3 }
        brushes.getChildAt(2).performClick()
        assertEquals(BrushFactory.TYPE_NORMAL, prefs.getInt("brush", 0))

        board.findViewById<View>(R.id.brush_size).performClick()
        val size = dialog(board, "BrushSizeDialog")
        // One D-pad right press moves the seek bar by one step. The number shown afterwards must
        // differ from 21 and match the stored brush_size.
        size.findViewById<SeekBar>(R.id.seekbar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val shownSize = size.findViewById<TextView>(R.id.brush_size_text).text.toString().toInt()
        assertNotEquals(21, shownSize)
        assertEquals(shownSize, prefs.getInt("brush_size", 0))

        board.findViewById<View>(R.id.brush_color).performClick()
        val swatch = colorViews(ShadowDialog.getLatestDialog().window!!.decorView)[3]
        swatch.performClick()

        val artBoard = board.findViewById<View>(R.id.art_board)
        stroke(artBoard, 100f)
        board.findViewById<View>(R.id.save).performClick()
        // Idling runs what the save click posted. The progress dialog disappearing marks the end
        // of the save.
        shadowOf(Looper.getMainLooper()).idle()
        Host.waitUntil { board.fragmentManager.findFragmentByTag("MyProgressDialog") == null }
        // A second stroke at y 200 is drawn after the save, then back is pressed. The PNG checks
        // below expect this stroke in the file too, so leaving the board must write the drawing
        // again.
        stroke(artBoard, 200f)
        board.onBackPressed()
        Host.waitUntil { board.isFinishing }
        // Robolectric does not hand the result over by itself, so the board's result is delivered
        // to the list manually before its selection and preview are checked.
        shadowOf(list).receiveResult(board.intent, shadowOf(board).resultCode, shadowOf(board).resultIntent)

        val saved = DBHelper.getInstance(app).queryArt().single()
        assertEquals(listOf(saved.id, saved.data), ArtData.getCurrentArtData()!!.run { listOf(id, data) })
        assertNotNull(list.findViewById<ArtPlaySurfaceView>(R.id.art_preview).bitmap)
        val png = BitmapFactory.decodeFile(saved.data)
        assertEquals(swatch.color, png.getPixel(100, 100))
        assertEquals(swatch.color, png.getPixel(100, 200))
    }

    @Test
    fun aDrawingWhoseImageIsGoneOpensBlankAndAFailedSaveCanBeRetried() {
        // The row points at a file that is never written, so the board opens blank.
        val art = ArtData().apply { name = "gone.png"; data = File(Constants.artFolder, "gone.png").path }
        DBHelper.getInstance(app).insertArt(art)
        val board = Host.start(ArtBoardActivity::class.java, Intent(app, ArtBoardActivity::class.java).putExtra("artData", art))
        stroke(board.findViewById(R.id.art_board), 100f)
        val save = {
            board.findViewById<View>(R.id.save).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            Host.waitUntil { board.fragmentManager.findFragmentByTag("MyProgressDialog") == null }
        }
        // Replacing the folder with a plain file makes the first save fail. Turning it back into a
        // directory lets the retry write the PNG.
        val arts = Constants.artFolder.apply { deleteRecursively(); writeText("") }
        save()
        arts.delete()
        arts.mkdirs()
        save()
        // The stroke lies at y 100, so a non-black pixel there shows that the retry saved the
        // drawing.
        assertNotEquals(Color.BLACK, BitmapFactory.decodeFile(art.data).getPixel(100, 100))
    }

    @Test
    fun undoEraserAndClear() {
        val board = Host.start(ArtBoardActivity::class.java)
        val view = board.findViewById<View>(R.id.art_board)
        val frame = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Renders the whole view into frame and tests the pixel under the y 100 stroke; black
        // counts as nothing drawn.
        val drawn = { view.draw(Canvas(frame)); frame.getPixel(100, 100) != Color.BLACK }
        val click = { id: Int -> board.findViewById<View>(id).performClick() }

        stroke(view, 100f)
        assertTrue(drawn())
        click(R.id.eraser_brush)
        stroke(view, 100f)
        assertFalse(drawn())
        // Undoing a later stroke replays the eraser's whole stroke.
        stroke(view, 200f)
        click(R.id.undo)
        assertFalse(drawn())
        click(R.id.undo)
        assertTrue(drawn())

        click(R.id.reset)
        // Cancel must keep the drawing; only OK clears it.
        val confirm = dialog(board, "MyAlertDialog")
        assertEquals(board.getString(R.string.are_you_sure_to_clear), confirm.findViewById<TextView>(R.id.message).text)
        confirm.findViewById<View>(R.id.cancel).performClick()
        assertTrue(drawn())
        click(R.id.reset)
        dialog(board, "MyAlertDialog").findViewById<View>(R.id.ok).performClick()
        assertFalse(drawn())
    }
}
