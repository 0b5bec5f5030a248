/*
 * Runs an in-app purchase through PaySDK: on creation it either reports that the app is already
 * activated, re-checks an order the SDK still holds, or starts a new payment. A new payment
 * fetches pay parameters, stores the order id and opens the SDK's PaymentActivity; the next
 * onResume then calls check(), which queries that order and, if it is paid, activates the app with
 * the returned activation code. Every Rx subscription goes into one CompositeDisposable that is
 * disposed in onDestroy. Results are observed on the main thread so the callbacks can show
 * dialogs. The mPaying flag links startPay to the following onResume.
 */
package com.symezo.app.ledscreen

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.symezo.app.ledscreen.utils.DialogUtils

import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.pay.activity.PaymentActivity
import io.github.skyhacker2.pay.models.OrderInfo
import io.github.skyhacker2.pay.models.PayInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class PayActivity : AppCompatActivity() {
    private lateinit var mPaySDK: PaySDK

    @BindView(R.id.progressBar)
    lateinit var mProgressBar: ProgressBar
    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar
    /**
     * Assigned only when startPay's parameter request succeeds; check() queries with it, so it
     * must be set before check() runs.
     */
    private lateinit var mOrderId:String
    /**
     * True from startPay until the next onResume uses it up, so coming back from PaymentActivity
     * triggers exactly one check().
     */
    private var mPaying = false
    /**
     * Holds every subscription made here, so disposing it in onDestroy stops callbacks from
     * reaching a destroyed activity.
     */
    private lateinit var mDisposable: CompositeDisposable

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setTitle("\u5c0f\u78c1\u529bBT\u5185\u8d2d")

        mPaySDK = PaySDK.getInstance(this)
        mDisposable = CompositeDisposable()
        mProgressBar.setVisibility(View.VISIBLE)
        // Three cases: not active with an order id stored in the SDK means that order is queried
        // again; already active means a notice is shown and the activity closes; otherwise a fresh
        // payment begins.
        if(!mPaySDK.isActive && mPaySDK.orderId != null) {
            mDisposable.add(mPaySDK.queryOrder(mPaySDK!!.orderId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Consumer<OrderInfo> {
                        override fun accept(info:OrderInfo) {
                            // A paid order is activated with its code; an unpaid one is dropped,
                            // and a new payment is started instead.
                            if (info.isPay) {
                                mDisposable.add(mPaySDK!!.activeApp(info.activeCode)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object: Consumer<Boolean> {
                                            override fun accept(b:Boolean) {
                                                // Only a true result shows the success dialog, whose
                                                // dismissal finishes the activity; a false result
                                                // shows an alert and leaves the activity open.
                                                if (b) {
                                                    DialogUtils
                                                            .showPaySuccessDialog(this@PayActivity,info.activeCode)
                                                            .setOnDismissListener { di -> finish() }
                                                } else {
                                                    DialogUtils.showAlertDialog(this@PayActivity,"\u6fc0\u6d3b\u5931\u8d25", "\u65e0\u6548\u6fc0\u6d3b\u7801");
                                                }
                                            }
                                        }, object: Consumer<Throwable> {
                                            override fun accept(e:Throwable) {
                                                Log.e(TAG, e.message)
                                                DialogUtils.showAlertDialog(this@PayActivity, "\u6fc0\u6d3b\u5931\u8d25", "\u53d1\u751f\u9519\u8bef");
                                            }
                                        }))
                            } else {
                                startPay()
                            }
                        }
                    }, object: Consumer<Throwable> {
                        override fun accept(e:Throwable) {
                            // A failed query only shows a toast; no payment is started and the
                            // activity stays open.
                            Toast.makeText(this@PayActivity, "ERROR", Toast.LENGTH_SHORT).show()
                        }
                    }))
        } else if (mPaySDK!!.isActive) {
            // Dismissing this notice finishes the activity, so the user returns to the previous
            // screen.
            DialogUtils.showAlertDialog(this, "\u4f60\u5df2\u7ecf\u8d2d\u4e70", "").setOnDismissListener { di -> finish() }
        } else {
            startPay()
        }
    }

    fun startPay() {
        // Set before the request so that the onResume after PaymentActivity returns knows a
        // payment was attempted.
        mPaying = true
        mDisposable.add(PaySDK.getInstance(this@PayActivity)
                .getPayUrlParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<PayInfo> {
                    override fun accept(info:PayInfo) {
                        mOrderId = info.orderId
                        val url = PaySDK.getInstance(this@PayActivity).getPayUrl(mOrderId)
                        Log.d(TAG, "url: " + url)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // Payment happens in the SDK's PaymentActivity for this order id; when the
                        // user returns, this activity's onResume runs.
                        startActivity(PaymentActivity.getCallingIntent(this@PayActivity, mOrderId))
                    }
                }, object: Consumer<Throwable> {
                    // On failure mPaying stays true, so a later resume still calls check() if the
                    // SDK holds an order id.
                    override fun accept(e:Throwable) {
                        Toast.makeText(this@PayActivity, "\u8bbf\u95ee\u9519\u8bef", Toast.LENGTH_LONG).show()
                    }
                }))
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before check() so further resumes, for example after a dialog, do
        // not query the order again.
        if(mPaying && mPaySDK.orderId != null) {
            mPaying = false;
            check()
        }
    }

    /**
     * Queries the order stored by startPay. If it is unpaid, a dialog offers to close or to
     * refresh, and refresh calls check() again, so it can repeat until the order is paid. If it is
     * paid, activation follows the same path as in onCreate.
     */
    fun check() {
        mDisposable.add(mPaySDK.queryOrder(mOrderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<OrderInfo> {
                    override fun accept(info:OrderInfo) {
                        if (!info.isPay) {
                            val builder = AlertDialog.Builder(this@PayActivity)
                            builder.setTitle("\u8d2d\u4e70\u5931\u8d25")
                                    .setMessage("\u8ba2\u5355\u672a\u652f\u4ed8\n\u5982\u679c\u4f60\u5df2\u7ecf\u652f\u4ed8\uff0c\u8bf7\u6309\u5237\u65b0\u6309\u94ae\u5237\u65b0\u72b6\u6001\uff0c\u5982\u679c\u8fd8\u4e0d\u6210\u529f\uff0c\u8bf7\u52a0\u4f5c\u8005QQ\uff0c\"\u5173\u4e8e\"-\"QQ\"")
                                    .setPositiveButton("\u5173\u95ed", object: DialogInterface.OnClickListener {
                                        override fun onClick(di:DialogInterface, i:Int) {
                                            finish()
                                        }
                                    })
                                    .setNegativeButton("\u5237\u65b0", object: DialogInterface.OnClickListener {
                                        override fun onClick(di:DialogInterface, i:Int) {
                                            check()
                                        }
                                    }).setCancelable(false)
                            builder.create().show()
                        } else {
                            mDisposable.add(mPaySDK!!.activeApp(info.activeCode)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object: Consumer<Boolean> {
                                        override fun accept(b:Boolean) {
                                            if (b) {
                                                DialogUtils
                                                        .showPaySuccessDialog(this@PayActivity,info.activeCode)
                                                        .setOnDismissListener { di -> finish() }
                                            } else {
                                                DialogUtils.showAlertDialog(this@PayActivity,"\u6fc0\u6d3b\u5931\u8d25", "\u65e0\u6548\u6fc0\u6d3b\u7801");
                                            }
                                        }
                                    }, object: Consumer<Throwable> {
                                        override fun accept(e:Throwable) {
                                            DialogUtils.showAlertDialog(this@PayActivity, "\u6fc0\u6d3b\u5931\u8d25", "\u53d1\u751f\u9519\u8bef");
                                        }
                                    }))
                        }
                    }
                }, object: Consumer<Throwable> {
                    override fun accept(e:Throwable) {
                        // This error dialog only dismisses itself, so the activity stays open.
                        DialogUtils.showAlertDialog(this@PayActivity, "\u6fc0\u6d3b\u5931\u8d25", "\u53d1\u751f\u9519\u8bef").setOnDismissListener {di -> di.dismiss() }
                    }
                }))
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Cancels any query or activation still in flight.
        mDisposable!!.dispose()
    }

    companion object {

        val TAG = PayActivity::class.java.simpleName
    }
}
