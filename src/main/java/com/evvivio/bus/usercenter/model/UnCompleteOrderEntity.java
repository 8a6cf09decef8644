/*
 * Holds the fields of an unfinished order as package-private strings plus a CarEntity list, with
 * no methods of its own beyond those inherited from BaseActivity.
 */
package com.evvivio.bus.usercenter.model;

import com.evvivio.bus.BaseActivity;

import java.util.List;

/**
 * 未完成的订单信息
 */

public class UnCompleteOrderEntity extends BaseActivity {
    String type;    //订单类型
    String days;
    String weekday;
    String date;
    String time;
    String start_time;
    String chartered_type;// car 或者bus
    List<CarEntity> car_data;
    String people;
    String information;
    String money;
    String status;
    String order_no;//订单编号
    String platform;

}
