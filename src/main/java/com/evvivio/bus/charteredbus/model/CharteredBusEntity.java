/*
 * Holds one charter request, with every value kept as a string, including counts, times, price and
 * coordinates. ChooseBusAdapter reads people_num, start_time and days for display. When a bus is
 * picked, it writes nums, line_data and price, then passes the whole entity to the payment screen
 * as an intent extra.
 */
package com.evvivio.bus.charteredbus.model;

import com.evvivio.bus.usercenter.model.BaseEntity;

public class CharteredBusEntity extends BaseEntity {
	String start_station,end_station,people_name,days,session,chartered_type,line_data,order_id,coupon_id,phone,end_time,price,start_location_lat,start_location_lon,end_location_lon,end_location_lat
	,platform;
	/**
	 * nums starts at "1", so a request that never goes through ChooseBusAdapter's pay click still
	 * carries one bus.
	 */
	String people_num,start_time,nums="1";//nums 车数量
	public String getStart_station() {
		return start_station;
	}
	public void setStart_station(String start_station) {
		this.start_station = start_station;
	}
	public String getEnd_station() {
		return end_station;
	}
	public void setEnd_station(String end_station) {
		this.end_station = end_station;
	}
	/**
	 * ChooseBusAdapter parses this with Double.parseDouble, so it must hold a numeric string.
	 */
	public String getPeople_num() {
		return people_num;
	}
	public void setPeople_num(String people_num) {
		this.people_num = people_num;
	}
	/**
	 * ChooseBusAdapter passes this to DateUtils.getTimetoFormat for the row date.
	 */
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getPeople_name() {
		return people_name;
	}
	public void setPeople_name(String people_name) {
		this.people_name = people_name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	/**
	 * ChooseBusAdapter stores the chosen bus option's id here.
	 */
	public String getLine_data() {
		return line_data;
	}
	public void setLine_data(String line_data) {
		this.line_data = line_data;
	}
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getChartered_type() {
		return chartered_type;
	}
	public void setChartered_type(String chartered_type) {
		this.chartered_type = chartered_type;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	/**
	 * Set from the chosen bus option's price string when paying.
	 */
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Coordinates are kept as strings like the other fields, and nothing here parses or checks
	 * them.
	 */
	public String getStart_location_lat() {
		return start_location_lat;
	}
	public void setStart_location_lat(String start_location_lat) {
		this.start_location_lat = start_location_lat;
	}
	public String getStart_location_lon() {
		return start_location_lon;
	}
	public void setStart_location_lon(String start_location_lon) {
		this.start_location_lon = start_location_lon;
	}
	public String getEnd_location_lon() {
		return end_location_lon;
	}
	public void setEnd_location_lon(String end_location_lon) {
		this.end_location_lon = end_location_lon;
	}
	public String getEnd_location_lat() {
		return end_location_lat;
	}
	public void setEnd_location_lat(String end_location_lat) {
		this.end_location_lat = end_location_lat;
	}
	/**
	 * Replaced with the computed bus count when a bus is chosen.
	 */
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
}
