/*
 * Groups the server base address with relative endpoint paths covering account, user, charter,
 * order, line, coupon, notice and overseas requests. Fields of the nested interface are implicitly
 * public static final, so each path is a compile-time constant.
 */
package com.evvivio.bus.network;

public class MoshiUrl {
	/**
	 * Has no trailing slash, and every path below starts with '/', so BASE_URL + path yields
	 * exactly one separator; for example, BASE_URL + lineDetail ends in "/line/detail".
	 */
	public static final String BASE_URL = "https://api.shuttle.example";
    
    public interface UserInfo {
        String registerOrLogin = "/account/login";
        String saveUser = "/user/edit";
        String getAuthCode = "/account/get_code";
        String getPhotoToken = "/qiniu/token";
        String mainInfo = "/main/info";
        String busPrice = "/chartered/price";
        String choosebus = "/chartered/car_list";
        String addOrder = "/order/add";
        String planeAddress = "/chartered/airport";		
        String addBus = "/chartered/add";
        String order = "/user/orders";
        String cancelBus = "/order/cancle";
        String cancelCar ="/chartered/cancle";
        String ticket ="/user/available_ticket_list";
        String busLine = "/line/list";
        String coupon = "/user/coupon";
        String createOrder = "/personal/add";
        String coupons = "/user/coupon_list";
        String customLine = "/line/customized";
        String overSea = "/oversea/citys";
        String overSeaBus = "/oversea/products";
        String reservateOverSea = "/oversea/add";
        String contact = "/user/add_contact";
        String mymsg = "/notice/notice";
        String setMsgRead = "/notice/read";
        String myLocation = "/main/location";
        String removeCollectionLine = "/line/delete_user_line";
        String addCollectionLine = "/line/add_user_line";
        String getCollectedLine = "/line/user_line_list";
        String lineDetail = "/line/detail";
        
    }
}
