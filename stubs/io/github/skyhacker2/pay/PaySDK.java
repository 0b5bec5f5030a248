// Stand-in for io.github.skyhacker2.pay.PaySDK (billing and licence client): no pay server here, so orders stay unpaid and every code is refused.
package io.github.skyhacker2.pay;

import android.content.Context;
import android.content.SharedPreferences;

import io.github.skyhacker2.pay.models.OrderInfo;
import io.github.skyhacker2.pay.models.PayInfo;
import io.reactivex.Observable;

import java.util.UUID;

public class PaySDK {
    private static final String KEY_ORDER_ID = "orderId";
    private static final String KEY_ACTIVE_CODE = "activeCode";
    private final SharedPreferences mPrefs;

    private PaySDK(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("PaySDK", Context.MODE_PRIVATE);
    }

    public static PaySDK getInstance(Context context) {
        return new PaySDK(context);
    }

    public boolean isActive() {
        return getActiveCode() != null;
    }

    public String getActiveCode() {
        return mPrefs.getString(KEY_ACTIVE_CODE, null);
    }

    /** For tests only: marks the app activated with this code (null clears it). */
    public void setActiveCode(String code) {
        mPrefs.edit().putString(KEY_ACTIVE_CODE, code).apply();
    }

    public String getOrderId() {
        return mPrefs.getString(KEY_ORDER_ID, null);
    }

    public double getLocalPrice() {
        return 6.0;
    }

    public Observable<PayInfo> getPayUrlParams() {
        return Observable.fromCallable(() -> new PayInfo(UUID.randomUUID().toString()));
    }

    public String getPayUrl(String orderId) {
        mPrefs.edit().putString(KEY_ORDER_ID, orderId).apply();
        return "https://pay.invalid/order/" + orderId;
    }

    public Observable<OrderInfo> queryOrder(String orderId) {
        return Observable.just(new OrderInfo(false, null));
    }

    /** The licence server: refuses every code. */
    public Observable<Boolean> activeApp(String code) {
        return Observable.just(false);
    }
}
