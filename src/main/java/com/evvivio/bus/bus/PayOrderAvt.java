/*
 * Pays for one bus line over several chosen days: the price is the line price times the day count,
 * minus any coupons picked in CouponAvt. A pay tap disables the buttons, turns line, days and
 * coupons into request strings and sends them to PayOrderPresenter. Its answer either goes to the
 * Alipay PayTask or the WeChat API, or, when nothing is owed, reports completion at once.
 * Completion and failure are posted on EventBus with the tags "completeOrder" and "cancelOrder",
 * which the subscriber methods here turn into a toast, and on completion into closing the screen.
 */
package com.evvivio.bus.bus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.GlobalValue;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.evvivio.bus.bus.present.PayOrderPresenter;
import com.evvivio.bus.bus.present.PayResult;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;
import com.evvivio.bus.utils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 支付订单界面
 * 
 */
public class PayOrderAvt extends BaseActivity implements IPayOrderView {

	/**
	 * Platform codes sent with the order and checked again when the server answers.
	 */
	public static final int PLAT_WEIXIN = 2;
	public static final int PLAT_ZHIFUBAO = 1;

	/**
	 * Message code that marks an Alipay result sent to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Side length of the square share thumbnail.
	 */
	private static final int THUMB_SIZE = 150;

	// 微信开放平台的AppId
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	// 从哪个界面传递过来的BusLine信息
	private BusLineEntity busLineEntity;
	// 从哪个界面传递过来的选择的日期
	private String dates[];

	// 第三方支付的布局
	@ViewInject(R.id.ll_tp_pay)
	private LinearLayout layoutThirdPartyPay;

	// 路程信息
	@ViewInject(R.id.tv_from)
	private TextView tvFrom;
	@ViewInject(R.id.tv_destination)
	private TextView tvDestination;
	@ViewInject(R.id.tv_days)
	private TextView tvDays;
	@ViewInject(R.id.tv_tip)
	private TextView tvTip;
	@ViewInject(R.id.tv_total_price)
	private TextView tvTotalPrice;

	// 支付宝，微信支付布局的点击事件
	@ViewInject(R.id.layout_zhifubao)
	private LinearLayout layoutZhifubao;
	@ViewInject(R.id.layout_weixinzhifu)
	private LinearLayout layoutWeixinzhifu;
	// 支付按钮
	@ViewInject(R.id.tv_pay)
	private TextView tvPay;

	// 订单价格
	private double totalPrice;
	// 优惠券抵扣的总价格
	private double youHuiPrice;
	// 订单请求的相关Presenter
	private PayOrderPresenter payOrderPresenter;

	// 是否需要第三方支付
	private boolean needPay;

	// 实现分享截屏功能
	private GlobalScreenShot screenshot;

	// 第三方微信支付的Api
	private IWXAPI iwxapi;

	// 选择的优惠券
	private List<MyCouponsEntity> selectCoupon;

	/**
	 * Request code for the coupon screen, checked in onActivityResult.
	 */
	public static final int REQUEST_OF_YOUHUIQUAN = 1;

	/**
	 * Created during construction on the main thread, so handleMessage runs there even though the
	 * Alipay result comes from a background thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// Completion goes through EventBus, so completeOrder shows the toast and
					// closes this screen.
					GlobalValue.setGotoOrder(true);
					EventBus.getDefault().post("订单支付完成", "completeOrder");
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayOrderAvt.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						EventBus.getDefault().post("订单支付失败", "cancelOrder");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.md_main_pay_order);
		ViewUtils.inject(this);
		// Both extras are required: a missing "dates" string fails at split, and three
		// comma-separated values mean three days.
		busLineEntity = (BusLineEntity) getIntent().getSerializableExtra("busLineEntity");
		dates = getIntent().getStringExtra("dates").split(",");
		payOrderPresenter = new PayOrderPresenter(this);
		screenshot = new GlobalScreenShot(this);
		// The app id is registered once here, before any share or payment request goes through
		// iwxapi.
		iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		iwxapi.registerApp(WX_APP_ID);
		initUI();
		// Subscriptions live from here until onDestroy, so events posted after the screen is gone
		// reach nothing here.
		EventBus.getDefault().register(this);// 注册事件
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);// 解绑事件
	}

	/**
	 * 处理支付成功
	 * 
	 * @param msg
	 */
	@Subscriber(tag = "completeOrder")
	public void completeOrder(String msg) {
		Toast.makeText(PayOrderAvt.this, "支付成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * 处理支付失败
	 * 
	 * @param msg
	 */
	@Subscriber(tag = "cancelOrder")
	public void cancelOrder(String msg) {
		Toast.makeText(PayOrderAvt.this, "支付失败或者取消！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.str_zhifu);
		showShareBtn(0, R.drawable.icon_share);
		showTopRightBtn(0, R.drawable.icon_ticket);

		// Example: price 5 over 3 dates gives 15.0, shown as "15.0元" because the double is joined
		// to the text.
		totalPrice = busLineEntity.getPrice() * dates.length;
		tvFrom.setText(busLineEntity.getStart_station());
		tvDestination.setText(busLineEntity.getEnd_station());
		tvDays.setText(dates.length + "天");
		tvTotalPrice.setText(totalPrice + "元");
	}

	@Override
	public void onTopRightClick(View view) {
		super.onTopRightClick(view);
		if (!LoginUtil.isLogin()) {
			Intent intent = new Intent(this, RegisterOrLoginAvt.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MyTicketAvt.class);
			startActivity(intent);
		}
	}

	/**
	 * 分享到WEIXIN
	 * 
	 */
	@Override
	public void onShareClick(View view) {
		super.onShareClick(view);
		// Captures the whole window, status area included, as the picture to share; the Runnable
		// passed does nothing.
		Bitmap bitmap = screenshot.takeScreenshot(getWindow().getDecorView(), new Runnable() {

			@Override
			public void run() {
			}
		}, true, true);

		// The full picture is compressed for the message body, while a separate 150×150 scaled
		// copy serves as the thumbnail.
		WXImageObject imgObj = new WXImageObject(BitmapUtils.compressImage(bitmap, 200));

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.description = "图片描述";

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);

		msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

		msg.title = "abc-title";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A timestamp makes each share request's transaction string distinct.
		req.transaction = "img" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		iwxapi.sendReq(req);

	}

	/**
	 * Tapping the days row has no effect.
	 */
	@OnClick(R.id.layout_days)
	public void onLayoutDays(View view) {
	}

	/**
	 * 优惠券点击事件 优惠券修改界面
	 * 
	 */
	@OnClick(R.id.layout_youhuiquan)
	public void onYouhuiquan(View view) {
		Intent intent = new Intent(this, CouponAvt.class);
		// 将选择使用票的数量和价格，还有之前所选择的优惠券信息传递过去
		intent.putExtra("max", dates.length);
		intent.putExtra("type", 0);
		intent.putExtra("price", totalPrice);
		if (selectCoupon == null) {
			intent.putExtra("selectCoupon", new ArrayList<MyCouponsEntity>());
		} else {
			intent.putExtra("selectCoupon", (ArrayList<MyCouponsEntity>) selectCoupon);
		}
		startActivityForResult(intent, REQUEST_OF_YOUHUIQUAN);
	}

	/**
	 * 获得所选择优惠券后刷新界面
	 * 
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent intent) {
		super.onActivityResult(arg0, arg1, intent);

		// A result without data, for example when leaving the coupon screen without choosing,
		// keeps the previous coupons and prices.
		if (intent != null) {
			if (arg0 == REQUEST_OF_YOUHUIQUAN) {
				selectCoupon = (List<MyCouponsEntity>) intent.getSerializableExtra("selectCoupon");
				refreshCoupon();
			}
		}

	}

	/**
	 * 刷新优惠券界面
	 */
	private void refreshCoupon() {
		// The sum is rebuilt from zero on each refresh; a coupon value that is not a number makes
		// parseDouble throw.
		youHuiPrice = 0;
		for (MyCouponsEntity entity : selectCoupon) {
			youHuiPrice += Double.parseDouble(entity.getValue());
		}

		Log.i("youHuiPrice", "totalPrice:" + totalPrice + ",youHuiPrice:" + youHuiPrice);

		// Example: total 15 with coupons 10 and 10 gives -5, shown as 0; the discount is capped to
		// 15, the tip reads 15.0, and only the direct pay button remains.
		double showPrice = totalPrice - youHuiPrice;

		if (showPrice < 0) {
			showPrice = 0;
		}

		if (youHuiPrice > totalPrice) {
			youHuiPrice = totalPrice;
		}

		tvTotalPrice.setText(showPrice + "元");

		tvTip.setText("已使用优惠券抵扣" + youHuiPrice + "元");

		tvTip.setVisibility(youHuiPrice > 0 ? View.VISIBLE : View.GONE);

		// A zero amount hides the Alipay and WeChat choices and shows the single pay button.
		if (showPrice == 0) {
			layoutThirdPartyPay.setVisibility(View.GONE);
			tvPay.setVisibility(View.VISIBLE);
		} else {
			tvPay.setVisibility(View.GONE);
			layoutThirdPartyPay.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.layout_zhifubao)
	public void onZhifubao(View view) {
		// Buttons stay disabled until the server answers through onGetZhiFuBaoSucceed,
		// onGetWeiXinSucceed or onAddOrderFailure.
		setBtnEnable(false);
		payOrder(PLAT_ZHIFUBAO);
	}

	@OnClick(R.id.layout_weixinzhifu)
	public void onWeixinzhifu(View view) {
		setBtnEnable(false);
		payOrder(PLAT_WEIXIN);
	}

	/**
	 * 支付按钮点击事件
	 * 
	 */
	@OnClick(R.id.tv_pay)
	public void onPay(View view) {
		// The direct button is shown only when the amount is 0, and the discount is capped at the
		// total, so needPay ends up false and success skips any payment app.
		setBtnEnable(false);
		payOrder(PLAT_ZHIFUBAO);
	}

	/**
	 * 直接支付订单
	 * 
	 * @param platFrom
	 */
	private void payOrder(int platFrom) {

		// needPay is fixed here from the current prices and read later by the success callbacks.
		if (totalPrice - youHuiPrice > 0) {
			needPay = true;
		} else {
			needPay = false;

		}
		// 将数据转化成订单申请的格式
		StringBuffer lineData = new StringBuffer();
		for (int i = 0; i < dates.length; i++) {
			if (i > 0) {
				lineData.append(',');
			}
			lineData.append(busLineEntity.getId()).append(":").append(dates[i]);
		}

		String couponData = "";
		// 将优惠券转化成所需格式
		if (selectCoupon != null && selectCoupon.size() > 0) {
			for (MyCouponsEntity entity : selectCoupon) {
				couponData += entity.getId() + ",";
			}
			// Drops the trailing comma, so coupons 3 and 5 give "3,5"; with no coupons the string
			// stays empty.
			couponData = couponData.substring(0, couponData.length() - 1);
		}
		// 提交订单请求
		payOrderPresenter.addOrder(lineData.toString(), couponData, platFrom);
	}

	/**
	 * 点击按钮后进行只读设置，防止多次提交
	 * 
	 * @param enabled
	 */
	private void setBtnEnable(boolean enabled) {
		layoutWeixinzhifu.setEnabled(enabled);
		layoutZhifubao.setEnabled(enabled);
		tvPay.setEnabled(enabled);
	}

	@Override
	public void onGetZhiFuBaoSucceed(int platform, String alipay) {
		// Buttons are enabled again once the server answers, whether or not a payment app opens
		// next.
		setBtnEnable(true);
		if (needPay) {
			// If the platform code returned is not Alipay, nothing more happens here.
			if (platform == PLAT_ZHIFUBAO) {
				zhiFuBaoPay(alipay);
			}
		} else {
			GlobalValue.setGotoOrder(true);
			EventBus.getDefault().post("订单支付完成", "completeOrder");
		}
	}

	@Override
	public void onGetWeiXinSucceed(String sign, String packag, long timestamp, String partnerId, String noncestr,
			String prepayId) {
		setBtnEnable(true);
		if (needPay) {
			weiXinPay(sign, packag, timestamp, partnerId, noncestr, prepayId);
		} else {
			GlobalValue.setGotoOrder(true);
			EventBus.getDefault().post("订单支付完成", "completeOrder");
		}
	}

	/**
	 * 获取到支付宝订单信息后开启线程进行第三方支付
	 */
	public void zhiFuBaoPay(final String alipa) {
		// PayTask.pay blocks until the user finishes in Alipay, so it runs on its own thread and
		// posts the result string to mHandler under SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayOrderAvt.this);
				String result = alipay.pay(alipa);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 微信支付的调用方法
	 * 
	 */
	public void weiXinPay(String sign, String packag, long timestamp, String partnerId, String noncestr,
			String prepayId) {
		Log.d("WeiXinPay", "timestamp=" + timestamp + ";partnerId=" + partnerId);
		// The request combines the registered app id with the signed fields the server returned;
		// sendReq only hands it to WeChat and gives this method no payment result.
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = noncestr;
		req.timeStamp = String.valueOf(timestamp);
		req.packageValue = packag;
		req.sign = sign;
		iwxapi.sendReq(req);
	}

	@Override
	public void onAddOrderFailure(int errCode, String errMsg) {
		// Buttons are enabled again so the user can retry after the error message.
		Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
		setBtnEnable(true);
	}
}
