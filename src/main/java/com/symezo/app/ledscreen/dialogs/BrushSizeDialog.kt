/*
 * Brush-size dialog: onCreate reads max, min and current size from the arguments, and onCreateView
 * finds a seek bar, a text label and a preview view. initViews maps the size range onto the seek
 * bar and sets up a normal brush for the preview, and bindEvents turns each user drag into a size.
 * The label, preview and listener all get the new size on every change, not only on release.
 */
package com.symezo.app.ledscreen.dialogs

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.brush.BrushFactory
import com.symezo.app.ledscreen.views.BrushPreviewView

class BrushSizeDialog: BaseDialog() {

    companion object {

        val MAX_SIZE = "max_size"
        val MIN_SIZE = "min_size"
        val CURRENT_SIZE = "current_size"

        fun newInstance ():BrushSizeDialog {
            return BrushSizeDialog()
        }
    }

    interface BrushSizeDialogListener {
        fun onSelectBrushSize(size: Int)
    }

    // Argument
    private var mMaxSize = 0
    private var mMinSize = 0
    private var mCurrentSize = 0

    // View
    private var mSeekBar: SeekBar? = null
    private var mTextView: TextView? = null
    private var mBrushView: BrushPreviewView? = null

    // Listener
    var listener: BrushSizeDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remove dialog title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        arguments.run {
            // When a key is missing, the defaults are max 100, min 1 and current equal to min.
            mMaxSize = getInt(MAX_SIZE, 100)
            mMinSize = getInt(MIN_SIZE, 1)
            mCurrentSize = getInt(CURRENT_SIZE, mMinSize)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var view = inflater.inflate(R.layout.brush_size_dialog, null, false)

        mSeekBar = view.findViewById(R.id.seekbar)
        mTextView = view.findViewById(R.id.brush_size_text)
        mBrushView = view.findViewById(R.id.brush_view)

        initViews()
        bindEvents()

        return view
    }

    private fun initViews() {
        mSeekBar!!.run {
            // For min 1, max 100 and current 10, the bar runs 0..99 with progress 9.
            max = mMaxSize - mMinSize
            // Seek bar progress is offset by the minimum size
            progress = mCurrentSize - mMinSize

            mTextView!!.run {
                text = "" + mCurrentSize
            }

            // The preview uses a normal brush in the primary color at the current size; later
            // drags change its size in place.
            val brush = BrushFactory.createBrushWithType(BrushFactory.TYPE_NORMAL)
            brush.color = this@BrushSizeDialog.resources.getColor(R.color.colorPrimary)
            brush.brushSize = mCurrentSize.toFloat()
            mBrushView!!.brush = brush
        }
    }

    private fun bindEvents() {
        mSeekBar!!.run {
            setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Programmatic progress changes are ignored.
                    if (!fromUser) {
                        return
                    }
                    // Undoes the offset: progress 9 with min 1 gives size 10.
                    val value = progress + mMinSize
                    mTextView!!.run {
                        text = "" + value;
                    }

                    mBrushView!!.run {
                        // The preview's brush may be null, in which case only the redraw happens.
                        this.brush?.brushSize = value.toFloat()
                        invalidate();
                    }

                    listener?.run {
                        onSelectBrushSize(value)
                    }
                }

                // Tracking start and stop need no handling, since every change is already
                // reported.
                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }


}
