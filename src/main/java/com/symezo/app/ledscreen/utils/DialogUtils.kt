/*
 * Builds and immediately shows the dialogs of the paid upgrade flow, returning each one so callers
 * can keep or dismiss it. The upgrade dialog either links to the store or offers buying and
 * activation. Activation opens the code entry dialog, which checks the code through PaySDK. On
 * success it closes itself, opens the success dialog and posts ActiveSuccessEvent on the default
 * EventBus. Buttons that must not close their dialog get a null listener first; their real handler
 * is attached in an OnShowListener, because the buttons exist only once the dialog is shown.
 */
package com.symezo.app.ledscreen.utils

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Toast

import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.PayActivity
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.events.ActiveSuccessEvent

import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.pay.PayUtils
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

object DialogUtils {

    /**
     * Generates a Java overload without content, which then falls back to the pro_version_content
     * string.
     */
    @JvmOverloads
    fun showUpgradeProDialog(context: Context, content: String = context.resources.getString(R.string.pro_version_content)): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.get_pro_version)
                .setMessage(content)
        val paySDK = PaySDK.getInstance(context)
        val price = paySDK.getLocalPrice()

        // Since && binds tighter than ||, the store button appears in three cases: on the Google
        // Play build with Play services present, when the local price is zero, or when payment is
        // disabled; otherwise the dialog offers buying and activation.
        if (Constants.isGooglePlayVersion() && Constants.hasGooglePlayService(context) || price == 0.0 || !Constants.isPayEnable()) {
            builder.setPositiveButton("Play Store", {
                dialog, which ->
                val uri = Uri.parse("market://details?id=com.symezo.app.ledscreen.pro")
                val it = Intent(Intent.ACTION_VIEW, uri)
                // Checks that some activity can handle the store intent before starting it, so a
                // device without a store app gets a toast instead of an ActivityNotFoundException.
                val infos = context.packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
                if (infos.size > 0) {
                    context.startActivity(it)
                } else {
                    Toast.makeText(context, "GooglePlay没有安装", Toast.LENGTH_LONG).show()
                }
            })
        } else {
            builder.setNegativeButton("购买(￥${price})") { dialog, i ->
                context.startActivity(Intent(context, PayActivity::class.java))
            }
            builder.setNeutralButton("激活") { di, which ->
                di.dismiss()
                showActiveDialog(context)
            }
        }
        val dialog = builder.create()
        dialog.show()
        return dialog
    }

    fun showPaySuccessDialog(context: Context, activeCode: String): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val message = "你的激活码: " + activeCode
        builder.setCancelable(false)
                .setTitle("\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89激活成功")
                .setMessage("你已获得高级版本\n请重新打开App\n${message}\n\n请复制或截图保存你的激活码")
        builder.setPositiveButton("截图保存", null)
        builder.setNegativeButton("复制激活码", null)
        builder.setNeutralButton("关闭", null)

        val dialog = builder.create()
        // These handlers replace the default ones, so copying or saving leaves the dialog open and
        // only the neutral button closes it; setCancelable(false) also stops back presses and
        // outside taps from closing it.
        dialog.setOnShowListener {
            val alertDialog = it as AlertDialog
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val cd = ClipData.newPlainText("", activeCode)
                cm.primaryClip = cd
                Toast.makeText(context, "已复制激活码", Toast.LENGTH_LONG).show()
            }
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The screenshot is written as the activation code plus .jpg under
                // Constants.appFolder, which needs storage permission; without it the permission
                // is requested and nothing is saved on this tap.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    val file = File(Constants.appFolder, activeCode + ".jpg")
                    // Requires context to be an Activity; what is captured is this dialog's own
                    // window.
                    PayUtils.takeScreenshot(context as Activity, dialog.window!!.decorView, file)
                    Toast.makeText(context, "保存成功：" + file.absolutePath, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, "请授权重试", Toast.LENGTH_SHORT).show()
                    ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4000)
                }
            }
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
        return dialog
    }

    fun showActiveDialog(context: Context): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_activate, null)
        val layout = view.findViewById<TextInputLayout>(R.id.input_layout)
        val textInput = view.findViewById<TextInputEditText>(R.id.input)

        builder.setTitle("激活操作").setView(view)
                .setPositiveButton("激活", null)
                .setNegativeButton("取消", null)
        val dialog = builder.create()
        dialog.setOnShowListener {
            val alertDialog = it as AlertDialog
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener {
                        val code = textInput.text!!.toString()
                        // An empty code is rejected locally with an error on the input layout,
                        // without calling PaySDK.
                        if (TextUtils.isEmpty(code)) {
                            layout.error = "激活码不能为空"
                        } else {
                            // Results are delivered on the main thread because the handlers touch
                            // views, and any error becomes false, so a failed check shows the same
                            // invalid-code message as a rejected code.
                            PaySDK.getInstance(context).activeApp(code)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorReturnItem(false)
                                    .subscribe { it ->
                                        if (it!!) {
                                            // The dialog closes only on a valid code, and the code
                                            // is passed on so the success dialog can show, copy or
                                            // save it.
                                            dialog.dismiss()
                                            showPaySuccessDialog(context, code)
                                            EventBus.getDefault().post(ActiveSuccessEvent())
                                        } else {
                                            layout.error = "无效激活码"
                                        }
                                    }
                        }
                    }
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
        return dialog
    }

    fun showAlertDialog(context: Context, title: String, message: String): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("关闭") { dialogInterface, i -> dialogInterface.dismiss() }
        val dialog = builder.create()
        dialog.show()
        return dialog
    }
}
