/*
 * Shows a read-only after-sale order detail from the OrderDetailData passed under the
 * "orderdetail" extra. onCreate binds the views and the back listener. It then fills in the order
 * number, date, pay type, phone, address and freight, and sets the progress icons from the order
 * state; state 44 switches to the refused layout through cancelOrder.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;
import com.cylenor.data.OrderDetailData;
import com.cylenor.db.DateUtils;

public class AfterSaleDetailAvtivity extends Activity implements View.OnClickListener {
	private ImageView car_del;// 返回
	private TextView order_num;
	private TextView order_time;
	private TextView order_paytype;
	private TextView order_phone;
	private TextView order_add;
	private TextView order_sendpay;
	private ImageView order_put;
	private ImageView order_sure;
	private ImageView order_send;
	private TextView txt_ordersure;
	private TextView txt_ordersend;
	private RelativeLayout relayout_one;
	private LinearLayout middle;
	private TextView txt_mddle;

	// 订单详情数据
	private OrderDetailData detaildata = new OrderDetailData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftre_sale_detail);
		initView();
		initListener();

		Intent intent = getIntent();
		// getExtras must not be null here. The default-constructed detaildata is replaced, and the
		// null check below guards only the deserialized value.
		detaildata = (OrderDetailData) intent.getExtras().getSerializable(
				"orderdetail");
		if (detaildata != null) {
			order_num.setText(detaildata.getOrderNO());
			// The date text is the substring from index 6 up to the first "+", passed to
			// DateUtils.timestampToDate. If the string has no "+", indexOf returns -1 and
			// substring throws.
			order_time.setText(DateUtils.timestampToDate(detaildata
					.getOrderTime().substring(6,
							detaildata.getOrderTime().indexOf("+"))));
			order_add.setText(detaildata.getReceiveRegionName()
					+ detaildata.getReceiveDetailAddress());
			// PayType 2 shows cash on delivery and 1 shows online payment; any other value leaves
			// the view's layout text.
			if (detaildata.getPayType() == 2) {
				order_paytype.setText("货到付款");
			} else if (detaildata.getPayType() == 1) {
				order_paytype.setText("在线支付");
			}
			order_phone.setText(detaildata.getReceiveMobile());
			order_add.setText(detaildata.getReceiveRegionName()
					+ detaildata.getReceiveDetailAddress());
			// A freight of 0 shows the free-delivery label instead of a price.
			if (detaildata.getFreight() != 0) {
				order_sendpay.setText("￥" + detaildata.getFreight());
			} else {
				order_sendpay.setText("免配送费");
			}
			// State 41 keeps the default icons, 42 marks only the confirmation step, and 44 is a
			// refused request. Every other state marks both the confirmation and send steps.
			if (detaildata.getOrderState() != 41) {
				if (detaildata.getOrderState() == 42) {
					order_sure.setImageResource(R.drawable.icon_punich_selected);
				} else if (detaildata.getOrderState() == 44) {
					// 申请被拒绝
					cancelOrder();
				} else {
					order_sure.setImageResource(R.drawable.icon_punich_selected);
					order_send.setImageResource(R.drawable.icon_done_selected);
				}

			}
			

		}

	}

	private void initView() {
		car_del = (ImageView) findViewById(R.id.car_del);
		order_num = (TextView) findViewById(R.id.order_num);
		order_time = (TextView) findViewById(R.id.order_time);
		order_paytype = (TextView) findViewById(R.id.order_paytype);
		order_phone = (TextView) findViewById(R.id.order_phone);
		order_add = (TextView) findViewById(R.id.order_add);
		order_sendpay = (TextView) findViewById(R.id.order_sendpay);
		order_put = (ImageView) findViewById(R.id.order_put);
		order_sure = (ImageView) findViewById(R.id.order_sure);
		order_send = (ImageView) findViewById(R.id.order_send);
		txt_ordersure = (TextView) findViewById(R.id.txt_ordersure);
		txt_ordersend = (TextView) findViewById(R.id.txt_ordersend);
		relayout_one = (RelativeLayout) findViewById(R.id.relayout_one);
		middle = (LinearLayout) findViewById(R.id.middle);
		txt_mddle = (TextView) findViewById(R.id.txt_mddle);

	}

	private void initListener() {
		car_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the progress row for a refused request: it hides the confirmation icon, shows the
	 * middle text, and puts the refusal icon and label on the send step.
	 */
	private void cancelOrder() {
		txt_mddle.setVisibility(View.VISIBLE);
		order_sure.setVisibility(View.GONE);
		order_send.setImageResource(R.drawable.icon_refuse_apply);
		txt_ordersend.setText("申请已被拒绝");
		txt_ordersure.setText("");
	}

}
