/*
 * Shows a generic alert whose title, message and two button labels come from fragment arguments,
 * and hides each part whose argument is absent. Arguments are read in onCreate, before
 * onCreateView uses them, so the bundle must be attached before the fragment is created. Button
 * clicks only notify buttonsListener with this dialog; closing the dialog is left to the listener.
 */
package com.symezo.app.ledscreen.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.symezo.app.ledscreen.R

class MyAlertDialog : BaseDialog() {
    private var mTitle: String? = null
    private var mMessage: String? = null
    private var mOKTitle: String? = null
    private var mCancelTitle: String? = null

    private var mTitleView: TextView? = null
    private var mMessageView: TextView? = null
    private var mOKButton: Button? = null
    private var mCancelButton: Button? = null
    /**
     * If this is null, clicks do nothing, so the dialog stays open.
     */
    var buttonsListener: ButtonsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the window's own title bar, since the title is shown in the layout's title view.
        setStyle(STYLE_NO_TITLE, 0)
        // With no arguments all four strings stay null, and onCreateView hides every view.
        arguments?.let { bundle ->
            mTitle = bundle.getString(KEY_TITLE, null)
            mMessage = bundle.getString(KEY_MESSAGE, null)
            mOKTitle = bundle.getString(KEY_OK_BUTTON_TITLE, null)
            mCancelTitle = bundle.getString(KEY_CANCEL_BUTTON_TITLE, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.alert_dialog, null, false)

        mTitleView = view.findViewById(R.id.title)
        mMessageView = view.findViewById(R.id.message)
        mOKButton = view.findViewById(R.id.ok)
        mCancelButton = view.findViewById(R.id.cancel)

        // Only the parts whose strings are non-null are shown. For example, only
        // KEY_OK_BUTTON_TITLE set gives a single-button dialog with no title or message.
        if (mTitle != null) mTitleView!!.text = mTitle
        else mTitleView!!.visibility = View.GONE

        if (mMessage != null) mMessageView!!.text = mMessage
        else mMessageView!!.visibility = View.GONE

        if (mOKTitle != null) mOKButton!!.text = mOKTitle
        else mOKButton!!.visibility = View.GONE

        if (mCancelTitle != null) mCancelButton!!.text = mCancelTitle
        else mCancelButton!!.visibility = View.GONE

        mOKButton!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                buttonsListener?.onOkButtonClicked(this@MyAlertDialog)
            }
        })

        mCancelButton!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                buttonsListener?.onCancelButtonClicked(this@MyAlertDialog)
            }
        })

        return view
    }

    companion object {
        /**
         * Returns an instance without arguments; the caller attaches the bundle.
         */
        fun newInstance(): MyAlertDialog {
            return MyAlertDialog()
        }
    }

    /**
     * Both callbacks receive the dialog, so one listener can serve several dialogs and dismiss the
     * one clicked.
     */
    interface ButtonsListener {
        fun onOkButtonClicked(dialog: MyAlertDialog)
        fun onCancelButtonClicked(dialog: MyAlertDialog)
    }
}
