// Stand-in for io.github.skyhacker2.pay.models.PayInfo (billing library): the order a payment is for.
package io.github.skyhacker2.pay.models;

public class PayInfo {
    private final String mOrderId;

    public PayInfo(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
