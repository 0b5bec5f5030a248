/*
 * Dialog listing every brush from BrushFactory in a vertical RecyclerView, with each row showing a
 * sample stroke drawn with that brush. Tapping a row hands the brush to the listener and dismisses
 * the dialog. The row whose brush class equals currentBrushClass is marked selected.
 * currentBrushClass and listener are set from outside as plain properties rather than read from
 * the arguments.
 */
package com.symezo.app.ledscreen.dialogs

import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.brush.Brush
import com.symezo.app.ledscreen.models.brush.BrushFactory
import com.symezo.app.ledscreen.views.ArtBoard

class BrushSelectDialog: BaseDialog() {

    companion object {
        private val TAG = BrushSelectDialog::class.java.simpleName

        fun newInstance(): BrushSelectDialog {

            val args = Bundle()
            val fragment = BrushSelectDialog()
            fragment.arguments = args
            return fragment
        }
    }

    interface BrushSelectDialogListener {
        fun onSelectBrush(brush: Brush)
    }

    /**
     * An inner class, so rows can read the dialog's mBrushList, listener and currentBrushClass.
     */
    inner class BrushListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val brushImageView = itemView.findViewById<ImageView>(R.id.brush_img)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.brush_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {

            (viewholder as ViewHolder).run {

                val brush = mBrushList.get(position)

                // The preview bitmap is redrawn on every bind, not cached.
                brushImageView.setImageBitmap(getImageUsingBrush(brush))

                // When no listener is set, clicks do nothing and the dialog stays open.
                itemView.setOnClickListener {
                    listener?.run {
                        onSelectBrush(mBrushList.get(position))
                        dismiss()
                    }
                }

                // Reset first, because recycled rows may still carry the selected state of an
                // earlier position.
                itemView.isSelected = false

                currentBrushClass?.run {
                    // This is an exact class match, so a subclass of currentBrushClass is not
                    // marked.
                    if (brush.javaClass == this) {
                        Log.d(TAG, "selectd!!!!")
                        itemView.isSelected = true
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return mBrushList.size
        }
    }

    // Argument
    var currentBrushClass: Class<Brush>? = null

    // View
    private var mRecyclerView: RecyclerView? = null

    // Listener
    var listener: BrushSelectDialogListener? = null

    // Array
    val mBrushList = BrushFactory.getBrushList()

    // Adapter
    private var mBrushListAdapter: BrushListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var view = inflater.inflate(R.layout.brush_select_dialog, null, false)

        mRecyclerView = view.findViewById(R.id.brush_list)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)


        mBrushListAdapter = BrushListAdapter()
        mRecyclerView?.adapter = mBrushListAdapter

        return view
    }

    /**
     * Draws a 400x100 ARGB sample: one horizontal stroke at y=50 from x=20 to x=380, leaving a
     * 20-pixel margin on each side. It overwrites the size (10) and color (primary) on the passed
     * brush itself, so the list entries keep those values.
     */
    fun getImageUsingBrush(brush: Brush): Bitmap {
        val width = 400
        val height = 100
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val newCanvas = Canvas(newBitmap)
        brush.brushSize = 10f
        brush.color = resources.getColor(R.color.colorPrimary)
        brush.updateBrush()

        brush.strokeFrom(newCanvas, 20f, 50f)
        brush.strokeTo(newCanvas, 380f, 50f)

        // For brushes that draw their whole path, the canvas is wiped between strokeTo and
        // strokeEnd, so only what strokeEnd draws remains.
        if (brush.isDrawWholePath) {
            ArtBoard.clearCanvas(newCanvas, Rect(0, 0, newBitmap.width, newBitmap.height))
        }
        brush.strokeEnd(newCanvas, 380f, 50f)
        return newBitmap
    }
}
