/*
 * Shows a progress dialog with an optional title and a message, both read from arguments in
 * onCreate. Both can be changed later through setters, which update the views once onCreateView
 * has created them. A null title hides its view, while the message view always stays visible.
 */
package com.symezo.app.ledscreen.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symezo.app.ledscreen.R

class MyProgressDialog : BaseDialog() {
    private var mTitle: String? = null
    private var mMessage: String? = null

    private var mTitleView: TextView? = null
    private var mMessageView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        arguments?.let { bundle ->
            mTitle = bundle.getString(KEY_TITLE, null)
            // A missing message becomes empty rather than null, so the text is cleared instead of
            // the view being hidden.
            mMessage = bundle.getString(KEY_MESSAGE, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.progress_dialog, null, false)

        mTitleView = view.findViewById(R.id.title)
        mMessageView = view.findViewById(R.id.message)

        if (mTitle == null) mTitleView!!.visibility = View.GONE
        else mTitleView!!.text = mTitle

        mMessageView!!.text = mMessage
        return view
    }

    companion object {
        fun newInstance(): MyProgressDialog {
            return MyProgressDialog()
        }
    }

    /**
     * If this is called before onCreate and arguments are present, the argument value replaces it.
     * After the view exists, it shows the title view again even when onCreateView hid it.
     */
    fun setTitle(title: String?){
        mTitle = title
        // The view only exists once onCreateView has run
        if (mTitleView != null) {
            mTitleView!!.text = mTitle
            mTitleView!!.visibility = View.VISIBLE
        }
    }

    fun getTitle(): String?{
        return mTitle
    }

    fun setMessage(message: String?){
        mMessage = message
        // Before onCreateView only the field changes, and onCreateView applies it later.
        if (mMessageView != null) {
            mMessageView!!.text = mMessage
        }
    }

    fun getMessage(): String?{
        return mMessage
    }
}
