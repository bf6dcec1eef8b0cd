/*
 * Describes one coupon linked to a user and a store. It holds the amount, code, name, two IDs,
 * validity start and end, use date, several status strings and a note. CartWareItem keeps a list
 * of these as the coupons a cart line can use. Every value is a String with a plain getter and
 * setter, and nothing is parsed, derived or checked.
 */
package com.dorlalor.business.request;

import com.obrino.common.volleywrapper.request.BaseResponseEntity;
import com.obrino.common.volleywrapper.request.CorrespondingResponseEntity;

@CorrespondingResponseEntity(correspondingResponseClass = CouponItem.class)
public class CouponItem extends BaseResponseEntity {
    /**
     * The amount is text, so any arithmetic with cart prices needs parsing first, and empty or
     * non-numeric text would make parsing fail.
     */
    private String couponMoney;
    private String couponCode;
    private String couponName;
    /**
     * couponID and userCouponID are kept apart; the class never derives one from the other, so
     * callers must set and read the one they mean.
     */
    private String couponID;
    private String userID;
    /**
     * isDelete, useState, isCurrent and isUse are four independent status strings; nothing here
     * keeps them consistent with each other or with useDT.
     */
    private String isDelete;
    private String useState;
    /**
     * Start, end and use date-times are unparsed Strings, so checking whether a coupon is within
     * its validity period needs parsing by the caller.
     */
    private String couponEndDT;
    private String useDT;
    private String userCouponID;
    private String isCurrent;
    private String storeID;
    private String couponStartDT;
    private String isUse;
    // 小提示
    private String theNote;


    public String getTheNote() {
        return theNote;
    }

    public void setTheNote(String theNote) {
        this.theNote = theNote;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponStartDT() {
        return couponStartDT;
    }

    public void setCouponStartDT(String couponStartDT) {
        this.couponStartDT = couponStartDT;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUseState() {
        return useState;
    }

    public void setUseState(String useState) {
        this.useState = useState;
    }

    public String getUseDT() {
        return useDT;
    }

    public void setUseDT(String useDT) {
        this.useDT = useDT;
    }

    public String getCouponEndDT() {
        return couponEndDT;
    }

    public void setCouponEndDT(String couponEndDT) {
        this.couponEndDT = couponEndDT;
    }

    public String getUserCouponID() {
        return userCouponID;
    }

    public void setUserCouponID(String userCouponID) {
        this.userCouponID = userCouponID;
    }

    public String getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(String isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }
}
