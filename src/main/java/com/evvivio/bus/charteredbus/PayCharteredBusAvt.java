/*
 * Pays for a chartered bus order passed in as a CharteredBusEntity, showing its route, days and
 * price and letting the user apply a coupon from CouponAvt. A pay tap disables the pay controls
 * and sends the order through PayBusPresenter.addOrder, whose IPayBusView callbacks re-enable
 * them. The callbacks then start an Alipay payment on a worker thread with its result sent back
 * through mHandler, send a WeChat pay request, or, when coupons cover the whole price, complete at
 * once. Completion and failure arrive as EventBus posts tagged completeOrder and cancelOrder,
 * which this activity receives between onCreate and onDestroy. A screenshot of the screen can also
 * be shared to WeChat Moments.
 */
package com.evvivio.bus.charteredbus;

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
import com.evvivio.bus.bus.CouponAvt;
import com.evvivio.bus.bus.GlobalScreenShot;
import com.evvivio.bus.bus.present.PayResult;
import com.evvivio.bus.charteredbus.inteface.IPayBusView;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.charteredbus.present.PayBusPresenter;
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
 * 包车订单支付
 */
public class PayCharteredBusAvt extends BaseActivity implements IPayBusView {

    /**
     * Marks Handler messages that carry the raw Alipay result string.
     */
    private final static int SDK_PAY_FLAG = 1;
    /**
     * Width and height in pixels of the square thumbnail attached to a shared screenshot.
     */
    private static final int THUMB_SIZE = 150;

    @ViewInject(R.id.tv_from)
    private TextView tvFrom;
    @ViewInject(R.id.tv_destination)
    private TextView tvDestination;
    @ViewInject(R.id.tv_total_price)
    private TextView tvTotalPrice;
    @ViewInject(R.id.tv_days)
    private TextView tv_days;
    @ViewInject(R.id.ll_tp_pay)
    private LinearLayout layoutThirdPartyPay;
    @ViewInject(R.id.tv_pay)
    private TextView tvPay;//金额为0时，显示支付按钮
    @ViewInject(R.id.tv_tip)
    private TextView tvTip;//优惠券提示
    @ViewInject(R.id.layout_zhifubao)
    private LinearLayout layoutZhifubao;
    @ViewInject(R.id.layout_weixinzhifu)
    private LinearLayout layoutWeixinzhifu;


    /**
     * totalPrice is parsed from the entity's price in initUI; couponPrice is the sum of the chosen
     * coupons, capped at totalPrice by refreshCoupon.
     */
    private double totalPrice;
    private double couponPrice;
    /**
     * Recomputed on every pay tap and read by the success callbacks to choose between paying and
     * finishing directly.
     */
    private boolean needPay = true;//是否需要支付
    /**
     * 优惠券请求码
     */
    public static final int REQUEST_OF_YOUHUIQUAN = 1;
    /**
     * Null until the coupon screen returns; it is sent back to CouponAvt so earlier picks show as
     * selected, and only its first entry is attached to the order.
     */
    private List<MyCouponsEntity> selectCoupon;

    PayBusPresenter payBusPresenter;
    //微信支付
    private IWXAPI iwxapi;
    //全局截图
    private GlobalScreenShot screenshot;

    /**
     * Platform codes passed to addOrder, which hands the code back in onGetZhiFuBaoSucceed.
     */
    public static final int PLAT_ZHIFUBAO = 1;
    public static final int PLAT_WEIXIN = 2;

    private CharteredBusEntity charteredBusEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_chartered_bus);
        ViewUtils.inject(this);
        // The intent must carry the entity under this key, because initUI reads its stations, days
        // and price right away.
        charteredBusEntity = (CharteredBusEntity) getIntent().getSerializableExtra("CharteredBusEntity");
        payBusPresenter = new PayBusPresenter(this);
        screenshot = new GlobalScreenShot(this);
        // The WeChat API is created and registered here, before any share or pay request is sent
        // through it.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
        initUI();
        // Registration lets the @Subscriber methods receive tagged posts; onDestroy unregisters so
        // a finished activity stops receiving them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "completeOrder")
    public void completeOrder(String msg) {
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Subscriber(tag = "cancelOrder")
    public void cancelOrder(String msg) {
        Toast.makeText(this, "支付失败或者取消！", Toast.LENGTH_SHORT).show();
    }

    private void initUI() {
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.str_zhifu);
        showShareBtn(0, R.drawable.icon_share);
        showTopRightBtn(0, R.drawable.icon_ticket);
        tvFrom.setText(charteredBusEntity.getStart_station());
        tvDestination.setText(charteredBusEntity.getEnd_station());
        tv_days.setText(charteredBusEntity.getDays() + "天");
        // The price string is parsed as a double, so "350" is shown as "350.0元".
        totalPrice = Double.parseDouble(charteredBusEntity.getPrice());
        tvTotalPrice.setText(totalPrice + "元");
    }

    /**
     * 点击右上按钮，未登录时进入登录界面，否则进入我的车票界面
     **/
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

    @OnClick(R.id.layout_days)
    public void onLayoutDays(View view) {
    }

    @OnClick(R.id.layout_youhuiquan)
    public void onYouhuiquan(View view) {
        // The coupon screen gets a limit of 1, the current full price and the coupons already
        // chosen, or an empty list on the first visit.
        Intent intent = new Intent(this, CouponAvt.class);
        intent.putExtra("max", 1);
        intent.putExtra("type", 1);
        intent.putExtra("price", totalPrice);
        if (selectCoupon == null) {
            intent.putExtra("selectCoupon", new ArrayList<MyCouponsEntity>());
        } else {
            intent.putExtra("selectCoupon", (ArrayList<MyCouponsEntity>) selectCoupon);
        }
        startActivityForResult(intent, REQUEST_OF_YOUHUIQUAN);
    }

    public void onShareClick(View view) {
        super.onShareClick(view);
        // 截屏并分享到微信朋友圈
        Bitmap bitmap;
        // Captures the activity's decor view; the completion Runnable does nothing.
        bitmap = screenshot.takeScreenshot(getWindow().getDecorView(), new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);
        // The message carries a compressed full image plus a 150 by 150 thumbnail scaled from the
        // same bitmap.
        WXImageObject imgObj = new WXImageObject(BitmapUtils.compressImage(bitmap, 200));

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = "图片描述";

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        msg.title = "abc-title";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the prefix "img" followed by the current time in milliseconds,
        // which keeps it distinct between shares.
        req.transaction = "img" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneTimeline sends the image to Moments rather than to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        iwxapi.sendReq(req);
    }

    /**
     * 接收优惠券返回
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent intent) {
        // A null intent keeps the coupons and prices that were already applied.
        if (intent == null) {
            return;
        }
        switch (arg0) {
            case REQUEST_OF_YOUHUIQUAN: {
                selectCoupon = (List<MyCouponsEntity>) intent.getSerializableExtra("selectCoupon");
                refreshCoupon();
            }
            break;

            default:
                break;
        }

    }

    /**
     * 刷新优惠券
     */
    private void refreshCoupon() {
        couponPrice = 0;
        // Coupon values are strings that are parsed and summed; with an empty list the sum stays
        // 0, the tip is hidden and the full price is shown.
        for (MyCouponsEntity entity : selectCoupon) {
            couponPrice += Double.parseDouble(entity.getValue());
        }
        // Example: a total of 100 with coupons of 30 and 80 gives 100 − 110 = −10, which is raised
        // to 0; couponPrice is capped at 100, the tip reports 100 deducted, and only the plain pay
        // button is shown.
        double showPrice = totalPrice - couponPrice;
        if (showPrice < 0) {
            showPrice = 0;
        }
        if (couponPrice > totalPrice) {
            couponPrice = totalPrice;
        }
        tvTotalPrice.setText(showPrice + "元");
        tvTip.setText("已使用优惠券抵扣" + couponPrice + "元");
        tvTip.setVisibility(couponPrice > 0 ? View.VISIBLE : View.GONE);
        // showPrice is exactly 0 only through the clamp above or when the coupons equal the price,
        // and then no third-party payment is offered.
        if (showPrice == 0) {
            layoutThirdPartyPay.setVisibility(View.GONE);
            tvPay.setVisibility(View.VISIBLE);
        } else {
            tvPay.setVisibility(View.GONE);
            layoutThirdPartyPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 支付宝
     */
    @OnClick(R.id.layout_zhifubao)
    public void onZhifubao(View view) {
        // The pay controls stay disabled until addOrder reports success or failure, which
        // blocks a second order from a double tap.
        setBtnEnable(false);
        payOrder(PLAT_ZHIFUBAO);
    }

    /**
     * 微信
     */
    @OnClick(R.id.layout_weixinzhifu)
    public void onWeixinzhifu(View view) {
        setBtnEnable(false);
        payOrder(PLAT_WEIXIN);
    }

    /**
     * 支付优惠券抵扣后价格为0
     */
    @OnClick(R.id.tv_pay)
    public void onPay(View view) {
        // The zero-price order still goes through addOrder, tagged as Alipay, so it is created on
        // the server; needPay being false then makes the callback post completeOrder instead of
        // opening a payment.
        setBtnEnable(false);
        payOrder(PLAT_ZHIFUBAO);
    }

    private void payOrder(int platFrom) {
        // Example: 100 − 100 = 0 gives false, while 100 − 30 gives true; only the first selected
        // coupon's id is set on the order.
        needPay = totalPrice - couponPrice > 0 ? true : false;
        if (selectCoupon != null && selectCoupon.size() > 0) {
            charteredBusEntity.setCoupon_id(selectCoupon.get(0).getId());
        }
        payBusPresenter.addOrder(charteredBusEntity, platFrom);
    }


    @Override
    public void onGetZhiFuBaoSucceed(int platform, String alipay) {
        // The server has answered, so the pay controls are enabled again whatever happens next.
        setBtnEnable(true);
        if (needPay) {
            // Only the Alipay platform code opens Alipay here; the zero-price branch below
            // finishes for either platform.
            if (platform == PLAT_ZHIFUBAO) {
                zhiFuBaoPay(alipay);
            }
        } else {
            // The global flag is set before the post, so completeOrder shows its toast and closes
            // this screen.
            GlobalValue.setGotoOrder(true);
            EventBus.getDefault().post("订单支付完成", "completeOrder");
        }
    }

    @Override
    public void onGetWeiXinSucceed(String sign, String packag, long timestamp, String partnerId, String noncestr, String prepayId) {
        setBtnEnable(true);
        if (needPay) {
            weiXinPay(sign, packag, timestamp, partnerId, noncestr, prepayId);
        } else {
            GlobalValue.setGotoOrder(true);
            EventBus.getDefault().post("订单支付完成", "completeOrder");
        }
    }

    @Override
    public void onAddOrderFailure(int errCode, String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        setBtnEnable(true);
    }

    public void zhiFuBaoPay(final String alipa) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its
        // result string to mHandler.
        Runnable payRunnable = new Runnable() { //用于支付的任务
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayCharteredBusAvt.this); //调用PayTask支付类, 实现付款
                //接收支付宝返回的结果
                String result = alipay.pay(alipa);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);    //将返回结果存储在msg中, 并发送到消息队列, 在Handler中对结果处理
            }
        };
        //异步调用payRunnable
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler created without a Looper binds to the thread that builds it; this field is set
     * while the activity is constructed, so results are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Three outcomes: success posts completeOrder, which closes the screen; the
                    // "confirming" status only shows a toast and leaves the screen open; any other
                    // status posts cancelOrder, which only shows a toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 判断resultStatus 为“9000”则代表支付成功
                    String resultStatus = payResult.getResultStatus();    //获取支付宝返回的支付信息
                    if (TextUtils.equals(resultStatus, "9000")) {
                        GlobalValue.setGotoOrder(true);
                        EventBus.getDefault().post("订单支付完成", "completeOrder");
                    } else if (TextUtils.equals(resultStatus, "8000")) {        //8000代表支付结果确认中
                        Toast.makeText(PayCharteredBusAvt.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {    //其他结果代表支付失败
                        EventBus.getDefault().post("订单支付失败", "cancelOrder");
                    }
                }
                default:
                    break;
            }
        }
    };

    public void weiXinPay(String sign, String packag, long timestamp, String partnerId, String noncestr, String prepayId) {
        Log.e("WeiXinPay", "packag=" + packag + ";timestamp=" + timestamp + ";partnerId=" + partnerId);
        // 微信支付
        PayReq req = new PayReq();
        // The request copies the server's signed fields, with the timestamp turned into a string;
        // this activity sees the outcome only as a completeOrder or cancelOrder post, not from
        // sendReq.
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = noncestr;
        req.timeStamp = String.valueOf(timestamp);
        req.packageValue = packag;
        req.sign = sign;
        iwxapi.sendReq(req);
    }

    /**
     * One switch covers all three pay controls, so no second order can start while addOrder is
     * still waiting.
     */
    private void setBtnEnable(boolean enabled) {
        layoutWeixinzhifu.setEnabled(enabled);
        layoutZhifubao.setEnabled(enabled);
        tvPay.setEnabled(enabled);
    }

    @Override
    public void onGetBaochePriceSucceed(int status, int price) {
        // Only status 0 updates the shown price, which arrives as a whole number, for example
        // "120元".
        if (status == 0) {
            tvTotalPrice.setText(price + "元");
        }
    }

    @Override
    public void onGetBaochePriceFailure(int errCode, String errMsg) {
    }

}
