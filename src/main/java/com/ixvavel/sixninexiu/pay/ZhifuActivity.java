/*
 * Recharge screen. The chosen amount and pay method go to OrderApi.createOrder, and a successful
 * response is handed to WeChat or Alipay. Each outcome ends in endPay, which sets payFinished,
 * stops the poller and shows the message. A payment counts as done only when checkOrder gets the
 * server's confirmation: for WeChat a poller on the main-thread handler repeats this check, and
 * for Alipay it runs once after a successful result. payFinished is shared by all these callbacks,
 * so the success message and balance refresh happen only while it is false.
 */
package com.ixvavel.sixninexiu.pay;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import org.json.JSONObject;

/**
 * 充值：选金额，向支付服务器下单，用微信或支付宝支付，然后向服务器确认订单是否已付款
 */
public class ZhifuActivity extends BaseActivity implements View.OnClickListener {

	public static final String PAY_WAY_WECHAT = "wxpay";
	public static final String PAY_WAY_ALIPAY = "alipay";

	private TextView balanceText;
	private TextView statusText;
	private RadioGroup amountGroup;
	private Dialog loadingDialog;
	/**
	 * Created for each WeChat payment and kept as a field so endPay and onDestroy can stop its
	 * polling.
	 */
	private OrderApi orderPoller;
	/**
	 * Built while the activity is constructed on the main thread, so the Alipay result and the
	 * poll ticks posted here run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set false when a payment starts and true by endPay. checkOrder ignores confirmations once it
	 * is true, so a second confirmation does not repeat the success message and balance refresh.
	 */
	private boolean payFinished;

	@Override
	protected void setContentView() {
		setContentView(R.layout.zhifu_layout);
		balanceText = (TextView) findViewById(R.id.zhifu_balance);
		statusText = (TextView) findViewById(R.id.zhifu_status);
		amountGroup = (RadioGroup) findViewById(R.id.zhifu_amount_group);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.zhifu_wechat_pay).setOnClickListener(this);
		findViewById(R.id.zhifu_alipay).setOnClickListener(this);
		showBalance();
	}

	@Override
	protected String getActStatisticsTag() {
		return "充值";
	}

	private void showBalance() {
		if (NineShowApplication.mUserBase != null) {
			balanceText.setText("账户余额：" + NineShowApplication.mUserBase.getMoney() + "九币");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.zhifu_wechat_pay:
		case R.id.zhifu_alipay:
			// With no logged-in user, no order is created and the click does nothing.
			if (NineShowApplication.mUserBase == null) {
				return;
			}
			// Any paying button other than the Alipay one means WeChat.
			createOrder(selectedAmount(), v.getId() == R.id.zhifu_alipay ? PAY_WAY_ALIPAY : PAY_WAY_WECHAT);
			break;
		default:
			break;
		}
	}

	private String selectedAmount() {
		switch (amountGroup.getCheckedRadioButtonId()) {
		case R.id.zhifu_amount_50:
			return "50";
		case R.id.zhifu_amount_100:
			return "100";
		case R.id.zhifu_amount_500:
			return "500";
		// With no amount checked, or an unknown id, the order is for 10.
		default:
			return "10";
		}
	}

	private void createOrder(String amount, final String payway) {
		statusText.setText("");
		loadingDialog = CommonUtils.createLoadingDialog(this, "正在创建订单...", true);
		loadingDialog.show();
		OrderApi.createOrder(amount, payway, NineShowApplication.mUserBase, this, new OrderApi.CreateOrderCallback() {

			@Override
			public void onSuccess(String result) {
				loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(result);
					JSONObject data = json.optJSONObject("data");
					// Both branches need code "200" and a data object. payway then picks Alipay,
					// and any other value goes to WeChat.
					if ("200".equals(json.optString("code")) && data != null && PAY_WAY_ALIPAY.equals(payway)) {
						payWithAliPay(data);
					} else if ("200".equals(json.optString("code")) && data != null) {
						payWithWeChat(data);
					} else {
						// Otherwise the server's message is shown, with a fixed text when the
						// response has none.
						showStatus(json.optString("message", "创建订单失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showStatus("创建订单失败");
				}
			}

			@Override
			public void onFailure() {
				loadingDialog.dismiss();
				showStatus("网络连接超时");
			}
		});
	}

	/**
	 * 把订单交给微信；微信的支付结果只作提示，订单是否付款以支付服务器的确认为准
	 */
	private void payWithWeChat(JSONObject order) {
		final String orderId = order.optString("orderid");
		// Reset before pay(): if the WeChat callback ends the payment during that call,
		// payFinished is already true below and no polling starts.
		payFinished = false;
		orderPoller = new OrderApi();
		WeChatPayHelper.init(getApplicationContext(), order.optString("appid"));
		WeChatPayHelper.getInstance().pay(order, new WeChatPayHelper.PayCallback() {

			@Override
			public void onSuccess() {
				// A WeChat success is only a hint, so the order still goes to the server for
				// confirmation.
				checkOrder(orderId);
			}

			@Override
			public void onFailure(int code) {
				endPay(code == WeChatPayHelper.ERROR_NOT_INSTALLED ? "未安装微信或微信版本过低，订单未支付"
						: "支付失败，订单未支付");
			}

			@Override
			public void onCancel() {
				endPay("支付已取消，订单未支付");
			}
		});
		if (!payFinished) {
			showStatus("等待支付结果...");
			// Each tick asks the server about the order. failure() ends the payment as unfinished
			// when the poller reports it.
			orderPoller.startPolling(new OrderApi.PollCallback() {

				@Override
				public void checkOrder() {
					ZhifuActivity.this.checkOrder(orderId);
				}

				@Override
				public void failure() {
					endPay("支付未完成，订单未支付");
				}
			}, OrderApi.CHECK_INTERVAL_MS, OrderApi.CHECK_INTERVAL_MS, OrderApi.MAX_CHECK_COUNT, handler);
		}
	}

	/**
	 * 把订单交给支付宝（支付宝的调用会阻塞，放在子线程）；返回串只有用内置公钥验签通过才算支付成功，
	 * 订单是否付款仍以支付服务器的确认为准
	 */
	private void payWithAliPay(JSONObject order) {
		final String orderId = order.optString("orderid");
		final String orderInfo = order.optString("orderinfo");
		payFinished = false;
		showStatus("等待支付结果...");
		// The result is posted to handler so the server check and any view updates happen on the
		// main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String result = new PayTask(ZhifuActivity.this).pay(orderInfo, true);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Only RESULT_SUCCESS leads to the server check, and that check is made
						// once, without polling.
						if (new AliPayResultChecker(result).parseResult() == AliPayResultChecker.RESULT_SUCCESS) {
							checkOrder(orderId);
						} else {
							endPay("支付未完成，订单未支付");
						}
					}
				});
			}
		}).start();
	}

	private void checkOrder(String orderId) {
		OrderApi.checkOrderPaid(orderId, NineShowApplication.mUserBase, new OrderApi.CheckOrderCallback() {

			@Override
			public void success(int firstCharge) {
				// The WeChat callback and the poll ticks can both confirm the same order. This
				// check lets only the first confirmation end the payment and refresh the balance.
				if (!payFinished) {
					endPay("充值成功");
					refreshBalance();
				}
			}

			// An unconfirmed check changes nothing, so for WeChat the next poll tick simply asks
			// again.
			@Override
			public void failure() {
			}
		});
	}

	/**
	 * Reloads the user's money from the server into the shared user object and redraws the balance
	 * line. A failure leaves the old balance shown.
	 */
	private void refreshBalance() {
		OrderApi.fetchUserInfo(NineShowApplication.mUserBase, new OrderApi.UserInfoCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject data = new JSONObject(result).optJSONObject("data");
					// The global user object is checked again because it is read only after an
					// asynchronous request.
					if (data != null && NineShowApplication.mUserBase != null) {
						NineShowApplication.mUserBase.setMoney(data.optLong("money"));
						showBalance();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	/**
	 * Stopping the poller here keeps it from reporting again after the result is known.
	 */
	private void endPay(String message) {
		payFinished = true;
		if (orderPoller != null) {
			orderPoller.stopPolling();
		}
		showStatus(message);
	}

	private void showStatus(String message) {
		statusText.setText(message);
		// Each message appears both in the status line and as a toast.
		CommonUtils.showToast(message);
	}

	@Override
	protected void onDestroy() {
		// Polling is stopped so its ticks do not reach this activity after it is destroyed.
		if (orderPoller != null) {
			orderPoller.stopPolling();
		}
		super.onDestroy();
	}
}
