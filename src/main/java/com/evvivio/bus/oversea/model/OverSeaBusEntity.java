/*
 * Data holder for one bus offer, tied to an overseas city by city_id. It carries display text, a
 * photo path that is appended to ContactApplication.basePhoto, a seat count stored as a string,
 * and the salesman offering it. OverSeaBusAdapter fills a row from it and hands the whole object
 * to the reservation screen as an Intent extra.
 */
package com.evvivio.bus.oversea.model;

import com.evvivio.bus.usercenter.model.BaseEntity;

public class OverSeaBusEntity extends BaseEntity{
	
	String city_id;
	String car_photo;
	String title;
	String describe;
	String people;
	SalesmaneEntity salesman;
	
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public String getCar_photo() {
		return car_photo;
	}
	public void setCar_photo(String car_photo) {
		this.car_photo = car_photo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getPeople() {
		return people;
	}
	public void setPeople(String people) {
		this.people = people;
	}
	public SalesmaneEntity getSalesman() {
		return salesman;
	}
	public void setSalesman(SalesmaneEntity salesman) {
		this.salesman = salesman;
	}
	
	

}
