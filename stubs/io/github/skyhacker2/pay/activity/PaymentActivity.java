// Stand-in for io.github.skyhacker2.pay.activity.PaymentActivity (payment screen): a plain screen that takes no payment.
package io.github.skyhacker2.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaymentActivity extends Activity {
    private static final String EXTRA_ORDER_ID = "orderId";

    public static Intent getCallingIntent(Context context, String orderId) {
        return new Intent(context, PaymentActivity.class).putExtra(EXTRA_ORDER_ID, orderId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("No payment can be made here.\nOrder: " + getIntent().getStringExtra(EXTRA_ORDER_ID));
        layout.addView(text);
        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
    }
}
