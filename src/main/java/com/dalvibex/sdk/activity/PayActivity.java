package com.dalvibex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvibex.sdk.FqGame;
import com.dalvibex.sdk.bean.PaymentInfo;
import com.dalvibex.sdk.tools.Helper;

/**
 * The SDK's own pay screen, opened when the server allows switching: it shows the order. Its pay
 * channels are not part of this code, so closing it (button or back) reports not paid.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "fq_pay"));
		PaymentInfo paymentInfo = (PaymentInfo) getIntent().getSerializableExtra("payment_info");
		((TextView) findViewById(Helper.getResId(this, "fq_pay_info")))
				.setText("充值金额：" + paymentInfo.getAmount() + "元\n角色：" + paymentInfo.getGameRole());
		findViewById(Helper.getResId(this, "fq_pay_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		FqGame.payListener.callback(11);
		super.finish();
	}
}
