/*
 * Base dialog fragment whose show(activity) displays it through the activity's fragment manager.
 * It first removes any fragment already tagged with this dialog's class simple name, then adds the
 * transaction to the back stack.
 */
package com.symezo.app.ledscreen.dialogs

import android.app.Activity
import android.app.DialogFragment

open class BaseDialog: DialogFragment() {

    companion object {
        val KEY_TITLE = "title";
        val KEY_MESSAGE = "message";
        val KEY_OK_BUTTON_TITLE = "ok_button_title";
        val KEY_CANCEL_BUTTON_TITLE = "cancel_button_title";
    }

    fun show(activity: Activity) {
        activity.run {
            val manager = fragmentManager
            val transaction = manager.beginTransaction();

            // The tag is the runtime subclass name.
            val prev = manager.findFragmentByTag(this@BaseDialog.javaClass.simpleName)
            if (prev != null) {
                transaction.remove(prev)
            }
            transaction.addToBackStack(null)
            this@BaseDialog.show(transaction, this@BaseDialog.javaClass.simpleName)
        }
    }
}
