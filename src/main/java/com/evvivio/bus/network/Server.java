/*
 * Builds the request parameters for each backend call the app makes and hands them to MoshiClient
 * together with a path. Every method follows the same steps: fill a fresh map of string keys and
 * string values, turning numbers into text by concatenation, then make a single MoshiClient call
 * with the caller's listener (or null) and that map. getAutuCode and registerOrLogin go through
 * runHttpPostNotParams, while every other method uses runHttpPostWithAuthNotParams. The class
 * holds no state, so calls can come in any order. Several methods read their values from
 * CharteredBusEntity, PrivateCustomEntity, ReservateOverSeaEntity or UserAccount objects that the
 * caller fills in beforehand.
 */
package com.evvivio.bus.network;

import android.util.Log;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.more.model.PrivateCustomEntity;
import com.evvivio.bus.oversea.model.ReservateOverSeaEntity;

import java.util.HashMap;
import java.util.Map;

//服务类
public class Server {

	// 获取验证码
	public static void getAutuCode(BasicHttpListener listener,
			String phoneNum, String type) {
		// A new map is built on each call, so keys from one request never appear in the next; the
		// phone number and the code type are sent unchanged.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilephone", phoneNum);
		params.put("type", type);
		// dt is always the literal "2" and version is read from the application at call time, the
		// same pair that registerOrLogin sends.
		params.put("dt", "2");
		params.put("version", ContactApplication.getApplication().getVersion());
		MoshiClient.runHttpPostNotParams(listener, "/account/get_code", params);
	}

	// 注册或登录
	public static void registerOrLogin(BasicHttpListener listener,
			String platformType, String platformId, String token, String session) {
		Map<String, String> params = new HashMap<String, String>();
		
		// A non-null, non-empty session takes the first branch and only session is sent; null or
		// "" takes the second branch, which sends platform_type, platform_id and token instead.
		// For example, session "abc" yields the keys session, dt and version, while a null session
		// yields platform_type, platform_id, token, dt and version.
		if(session != null && ("".equals(session)) == false){
			params.put("session", session);
		}else{
			params.put("platform_type", platformType);
			params.put("platform_id", platformId);
			params.put("token", token);
		}
		
		// These two keys are added after the branch, so both login forms carry them.
		params.put("dt", "2");
		params.put("version", ContactApplication.getApplication().getVersion());
		
		MoshiClient.runHttpPostNotParams(listener, "/account/login", params);
	}

	// 我的所在位置
	public static void getMyLocation(BasicHttpListener listener, double lat,
			double lng) {
		Map<String, String> params = new HashMap<String, String>();
		// Coordinates become text through Double.toString, so lat 31.2 is sent as "31.2" and a
		// whole value such as 30.0 as "30.0".
		params.put("lat", lat + "");
		params.put("lng", lng + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/main/location",
				params);
	}

	// 首页数据
	public static void getMainInfo(BasicHttpListener listener, String cityId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_id", cityId);
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/main/info",
				params);
	}

	// 通勤线路列表
	public static void getBusLine(BasicHttpListener listener, String cityId,
			double startLat, double startLng, double endLat, double endLng,
			int showFrequent) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_id", cityId);
		// Each point is sent only when its latitude is nonzero, and only the latitude is tested.
		// With startLat 0 and startLng 121.4 both start keys are dropped; with startLat 31.2 both
		// are sent, whatever startLng holds.
		if (startLat != 0) {
			params.put("start_location_lat", startLat + "");
			params.put("start_location_lon", startLng + "");
		}
		if (endLat != 0) {
			params.put("end_location_lat", endLat + "");
			params.put("end_location_lon", endLng + "");
		}
		// show_frequent is always sent as the int's decimal text, so 1 becomes "1".
		params.put("show_frequent", showFrequent + "");
		// Logs the whole map, coordinates included, under this debug tag before the request is
		// made.
		Log.d("Server getBusLine emo", "params=" + params);
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/line/list",
				params);
	}

	// 线路详情
	public static void getLineDetail(BasicHttpListener listener, int lineId) {
		Map<String, String> params = new HashMap<String, String>();
		// The int id goes out as decimal text under line_id, the same key addCollectionLine uses.
		params.put("line_id", lineId + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/line/detail",
				params);
	}

	// 将线路加入我的收藏
	public static void addCollectionLine(BasicHttpListener listener, int lineId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("line_id", lineId + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/line/add_user_line", params);
	}

	// 将我的线路删除
	public static void removeCollectionLine(BasicHttpListener listener,
			long lineId) {
		Map<String, String> params = new HashMap<String, String>();
		// The long argument goes out under user_line_id, not under line_id as in
		// addCollectionLine.
		params.put("user_line_id", lineId + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/line/delete_user_line", params);
	}

	// 我收藏的线路列表
	public static void getCollectedLine(BasicHttpListener listener, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		// offset is sent as decimal text, so 20 becomes "20".
		params.put("offset", offset + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/line/user_line_list", params);
	}

	// 定制线路
	public static void customLine(BasicHttpListener listener,
			String startLocation, String endLocation, String startTime,
			String retutnTime) {
		Map<String, String> params = new HashMap<String, String>();
		// The four strings are sent as given; a null argument is stored as a null value, which
		// HashMap accepts.
		params.put("start_station", startLocation);
		params.put("end_station", endLocation);
		params.put("start_time", startTime);
		params.put("return_time", retutnTime);
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/line/customized", params);

	}

	// 我的优惠券列表
	public static void getMyCoupons(BasicHttpListener listener, String session,
			String offset) {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike getMyTicket and getMyOrder, offset arrives here already as a String and is sent
		// unchanged.
		params.put("session", session);
		params.put("offset", offset);
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/user/coupon_list", params);
	}

	// 获取可用的车票列表
	public static void getMyTicket(BasicHttpListener listener, String session,
			int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("session", session);
		params.put("offset", offset + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/user/available_ticket_list", params);
	}

	// 按状态获取我的订单
	public static void getMyOrder(BasicHttpListener listener, String session,
			int offset, String status) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("session", session);
		params.put("offset", offset + "");
		params.put("status", status);
		MoshiClient
				.runHttpPostWithAuthNotParams(listener, "/user/orders", params);
	}

	// 包车可选车型列表
	public static void getChooseBus(BasicHttpListener listener,
			String city_id, CharteredBusEntity charteredBusEntity) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_id", city_id);
		// Every value except city_id comes from the entity's getters, so the entity must be filled
		// before this call; its people number goes out under the key people.
		params.put("session", charteredBusEntity.getSession());
		params.put("chartered_type", charteredBusEntity.getChartered_type());
		params.put("start_location_lat",
				charteredBusEntity.getStart_location_lat());
		params.put("start_location_lon",
				charteredBusEntity.getStart_location_lon());
		params.put("end_location_lat", charteredBusEntity.getEnd_location_lat());
		params.put("end_location_lon", charteredBusEntity.getEnd_location_lon());
		params.put("days", charteredBusEntity.getDays());
		params.put("people", charteredBusEntity.getPeople_num());
		params.put("start_time", charteredBusEntity.getStart_time());
		// back_time is added only when the entity's end time is neither null nor empty, so an
		// unset end time leaves the key out entirely.
		if (charteredBusEntity.getEnd_time() != null
				&& !charteredBusEntity.getEnd_time().equals("")) {
			params.put("back_time", charteredBusEntity.getEnd_time());
		}
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/chartered/car_list", params);
	}

	// 获取包车机场列表
	public static void getPlaneAddress(BasicHttpListener listener, String city_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_id", city_id);
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/chartered/airport", params);
	}

	// 订单相关接口
	public static void addOrder(BasicHttpListener listener, String lineData,
			String couponData, int platFrom, int orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("line_data", lineData);
		params.put("coupon_data", couponData);
		// platform and order_id are ints turned into text, so an orderId of 0 is sent as "0".
		params.put("platform", platFrom + "");
		params.put("order_id", orderId + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/order/add", params);
	}

	// 包车订单
	public static void addBus(BasicHttpListener listener,
			CharteredBusEntity charteredBusEntity, int platFrom, int orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("line_data", charteredBusEntity.getLine_data());
		// The coupon goes out under coupon_id, where addOrder uses coupon_data.
		params.put("coupon_id", charteredBusEntity.getCoupon_id());
		params.put("platform", platFrom + "");
		params.put("start", charteredBusEntity.getStart_station());
		params.put("end", charteredBusEntity.getEnd_station());
		params.put("session", charteredBusEntity.getSession());
		params.put("chartered_type", charteredBusEntity.getChartered_type());
		params.put("start_location_lat",
				charteredBusEntity.getStart_location_lat());
		params.put("start_location_lon",
				charteredBusEntity.getStart_location_lon());
		params.put("end_location_lat", charteredBusEntity.getEnd_location_lat());
		params.put("end_location_lon", charteredBusEntity.getEnd_location_lon());
		params.put("days", charteredBusEntity.getDays());
		params.put("people", charteredBusEntity.getPeople_num());
		params.put("phone", charteredBusEntity.getPhone());
		params.put("name", charteredBusEntity.getPeople_name());
		params.put("start_time", charteredBusEntity.getStart_time());
		// back_time is put here without the check that getChooseBus makes, so a null or empty end
		// time still lands in the map.
		params.put("back_time", charteredBusEntity.getEnd_time());
		params.put("order_id", orderId + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/chartered/add",
				params);
	}

	// 查询包车实时价格
	public static void getBusPrice(BasicHttpListener listener,
			CharteredBusEntity charteredBusEntity) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the session, line data, coupon, type, route coordinates and days, but not the
		// city_id, people count or times that getChooseBus includes.
		params.put("session", charteredBusEntity.getSession());
		params.put("line_data", charteredBusEntity.getLine_data());
		params.put("coupon_id", charteredBusEntity.getCoupon_id());
		params.put("chartered_type", charteredBusEntity.getChartered_type());
		params.put("start_location_lat",
				charteredBusEntity.getStart_location_lat());
		params.put("start_location_lon",
				charteredBusEntity.getStart_location_lon());
		params.put("end_location_lat", charteredBusEntity.getEnd_location_lat());
		params.put("end_location_lon", charteredBusEntity.getEnd_location_lon());
		params.put("days", charteredBusEntity.getDays());
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/chartered/price", params);
	}

	// 查看可用优惠券
	public static void getCoupon(BasicHttpListener listener, int type,
			double price) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type + "");
		// price becomes text through Double.toString, so 12.5 is sent as "12.5".
		params.put("price", price + "");
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/user/coupon",
				params);
	}

	// 我的消息列表
	public static void getMyMsg(BasicHttpListener listener, String session,
			long offset, int is_new, String target_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session", session);
		params.put("offset", offset + "");
		params.put("is_new", is_new + "");
		params.put("target_type", target_type);
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/notice/notice",
				params);
	}

	// 标记消息为已读
	public static void setMsgRead(String session, String user_id,
			String timestamp) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session", session);
		params.put("user_id", user_id);
		params.put("timestamp", timestamp);
		// Passes null in place of a listener, and the method takes none, so callers learn nothing
		// of the outcome through this method.
		MoshiClient.runHttpPostWithAuthNotParams(null, "/notice/read", params);
	}

	// 取消订单
	public static void cancelBus(BasicHttpListener listener, String session,
			String ticket_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session", session);
		// The ticket_id argument is sent under the key order_id.
		params.put("order_id", ticket_id);
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/order/cancle",
				params);
	}

	// 包车取消
	public static void cancelCar(BasicHttpListener listener, String session,
			String order_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session", session);
		params.put("order_id", order_id);
		// The only difference from cancelBus is the path; both send session and order_id.
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/chartered/cancle", params);
	}

	// 私人定制 确认下单
	public static void createOrder(BasicHttpListener listener,
			PrivateCustomEntity privateCustomEntity) {
		HashMap<String, String> params = new HashMap<String, String>();
		// All eight values are read from the entity's getters and sent unchanged.
		params.put("session", privateCustomEntity.getSession());
		params.put("start", privateCustomEntity.getStart());
		params.put("end", privateCustomEntity.getEnd());
		params.put("phone", privateCustomEntity.getPhone());
		params.put("name", privateCustomEntity.getName());
		params.put("start_time", privateCustomEntity.getStart_time());
		params.put("people", privateCustomEntity.getPeople());
		params.put("days", privateCustomEntity.getDays());
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/personal/add", params);
	}

	// 获取海外开通城市列表
	public static void getOverSea(BasicHttpListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The map stays empty, so this request carries no parameters of its own.
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/oversea/citys",
				params);
	}

	// 获取海外产品列表
	public static void getOverSeaBus(BasicHttpListener listener, String city_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", city_id);
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/oversea/products",
				params);
	}

	// 海外预订
	public static void reservateOverSea(BasicHttpListener listener,
			ReservateOverSeaEntity reservateOverSeaEntity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session", reservateOverSeaEntity.getSession());
		params.put("product_id", reservateOverSeaEntity.getProduct_id());
		params.put("start_time", reservateOverSeaEntity.getStart_time());
		params.put("start", reservateOverSeaEntity.getStart());
		params.put("end", reservateOverSeaEntity.getEnd());
		params.put("people", reservateOverSeaEntity.getPeople());
		params.put("name", reservateOverSeaEntity.getName());
		params.put("phone", reservateOverSeaEntity.getPhone());
		MoshiClient.runHttpPostWithAuthNotParams(listener,
				"/oversea/add", params);
	}

	// 修改个人信息
	public static void SaveUserMsg(BasicHttpListener listener,
			UserAccount userAccount) {
		HashMap<String, String> params = new HashMap<String, String>();
		// session is filled from the account's token and city_id from its area code; gender is
		// converted by concatenation, so it is sent as text.
		params.put("session", userAccount.getToken());
		params.put("nickname", userAccount.getName());
		params.put("mobilephone", userAccount.getPhoneNumber());
		params.put("gender", userAccount.getGender() + "");
		params.put("avatar", userAccount.getHeadUrl());
		params.put("city_id", userAccount.getAreaCode());
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/user/edit", params);
	}

	// 获取七牛上传图片的token
	public static void getPhotoToken(BasicHttpListener listener,
			String session, int width, int height) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session", session);
		params.put("width", width + "");
		params.put("height", height + "");
		// mime_type is fixed to "image/jpg", and width and height go out as decimal text, so 640
		// and 480 become "640" and "480".
		params.put("mime_type", "image/jpg");
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/qiniu/token",
				params);
	}

	// 意见反馈
	public static void submitContact(BasicHttpListener listener,
			String conteanct, String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The session key is always present but empty; content and phone are passed through as
		// given.
		params.put("session", "");
		params.put("content", conteanct);
		params.put("phone", phone);
		MoshiClient.runHttpPostWithAuthNotParams(listener, "/user/add_contact",
				params);
	}

}
