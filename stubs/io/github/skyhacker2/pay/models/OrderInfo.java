// Stand-in for io.github.skyhacker2.pay.models.OrderInfo (billing library): an order's paid state and activation code.
package io.github.skyhacker2.pay.models;

public class OrderInfo {
    private final boolean mPay;
    private final String mActiveCode;

    public OrderInfo(boolean pay, String activeCode) {
        mPay = pay;
        mActiveCode = activeCode;
    }

    public boolean isPay() {
        return mPay;
    }

    public String getActiveCode() {
        return mActiveCode;
    }
}
