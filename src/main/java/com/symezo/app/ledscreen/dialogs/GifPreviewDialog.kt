/*
 * Shows the GIF file at gifPath in a dialog that cannot be cancelled, puts its size in the title,
 * and offers share, delete or close. gifPath must be set before onViewCreated runs, because the
 * image and title are loaded from it only once there. onClick reads it again for share and delete.
 * Every button dismisses the dialog, except share when gifPath is null.
 */
package com.symezo.app.ledscreen.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.R
import java.io.File
import java.io.IOException
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GifPreviewDialog : BaseDialog(), View.OnClickListener {
    private var mTitleView: TextView? = null
    private var mShareButton: Button? = null
    private var mDeleteButton: Button? = null
    private var mCancelButton: Button? = null
    private var mGifImageView: GifImageView? = null
    /**
     * Assigned by the caller before the view is created; a later change is not shown in the
     * preview but is used by share and delete.
     */
    var gifPath: String? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view != null) {
            mTitleView = view.findViewById(R.id.title)
            mShareButton = view.findViewById(R.id.share)
            mCancelButton = view.findViewById(R.id.cancel)
            mDeleteButton = view.findViewById(R.id.delete)
            mShareButton!!.setOnClickListener(this)
            mCancelButton!!.setOnClickListener(this)
            mDeleteButton!!.setOnClickListener(this)
            mGifImageView = view.findViewById(R.id.gif_iv)
            if (gifPath != null) {
                try {
                    // A file that cannot be read as a GIF throws IOException, which is logged
                    // here, leaving the image empty and the title at its layout default.
                    val drawable = GifDrawable(gifPath!!)
                    mGifImageView!!.setImageDrawable(drawable)
                    val size = Constants.getFileSize(File(gifPath))
                    // The title is the preview string followed by the size from
                    // Constants.getFileSize in parentheses.
                    val message = "${getString(R.string.preview)}(${size})"
                    mTitleView!!.text = message
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Back presses and outside taps do not close the dialog, so only the three buttons do.
            isCancelable = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null root means the layout's root layout_* attributes are not applied
        // against container.
        return inflater.inflate(R.layout.dialog_gif_preview, null, false)
    }

    override fun onClick(view: View) {
        // The buttons are matched by reference against the fields set in onViewCreated.
        if (view == mShareButton) {
            if (gifPath == null) return
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The file is handed to the receiving app as the stream URI built by
            // Constants.getFileUri.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Constants.getFileUri(activity, File(gifPath)))
            shareIntent.type = "image/*"
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(shareIntent, ""))
            dismiss()
        } else if (view == mCancelButton) {
            dismiss()
        } else if (view == mDeleteButton) {
            val file = gifPath?.let { File(it) }
            if (file != null && file.exists()) {
                // The dialog is dismissed whether or not the file existed or the deletion
                // succeeded.
                file.delete()
            }
            dismiss()
        }
    }
}
