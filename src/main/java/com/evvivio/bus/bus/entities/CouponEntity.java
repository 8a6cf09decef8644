package com.evvivio.bus.bus.entities;

/**
 * 优惠券
 */
public class CouponEntity {

}
