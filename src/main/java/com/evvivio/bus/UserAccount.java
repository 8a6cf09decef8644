/*
 * Holds the account fields with plain getters and setters and no other logic.
 * MSPreferenceManager.loadUserAccount fills every field from its saved key, and saveUserAccount
 * writes every field back. String fields are null and int fields 0 when nothing was saved.
 */
package com.evvivio.bus;

/**
 * The logged-in user as saved by MSPreferenceManager. areaCode/areaName hold the current city.
 */
public class UserAccount {

    private String token;
    private String phoneNumber;
    private String name;
    /**
     * 0 = female, anything else male.
     */
    private int gender;
    private int couponCount;
    private String headUrl;
    private String areaCode;
    private String areaName;

    public String getToken() {
        return token;
    }

    /**
     * ContactApplication's token receiver sets this to null and saves the account, which removes
     * the saved token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
