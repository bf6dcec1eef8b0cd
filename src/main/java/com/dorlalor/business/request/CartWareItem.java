/*
 * Holds one shopping-cart line: the ware's identifiers and prices, quantities, store, cart
 * date-times, packaging links and a list of usable coupons. Every value, including counts, prices
 * and flags, is kept as a String, so callers must parse numbers and compare flags as text. The
 * class extends BaseResponseEntity, names itself in @CorrespondingResponseEntity, and is
 * Serializable. No method computes anything: each getter returns what was last stored, or null if
 * nothing was.
 */
package com.dorlalor.business.request;

import com.obrino.common.volleywrapper.request.BaseResponseEntity;
import com.obrino.common.volleywrapper.request.CorrespondingResponseEntity;

import java.io.Serializable;
import java.util.ArrayList;

@CorrespondingResponseEntity(correspondingResponseClass = CartWareItem.class)
public class CartWareItem extends BaseResponseEntity implements Serializable {

    private String wareFreeExpressNum;
    /**
     * wareID, wareCode, wareNO, warePriceID and userCartID are separate identifier strings; none
     * is derived from another here.
     */
    private String wareID;
    private String GiveQty;//购买多送
    private String wareCode;
    private String wareName;
    /**
     * The field name starts with a capital letter, unlike its setter's parameter; see
     * setMobileSellPrice.
     */
    private String MobileSellPrice;
    /**
     * Counts such as this one, buyQty, GiveQty and buyNumber_cart are Strings, so parsing them can
     * fail on empty or non-numeric text, and this class does not check.
     */
    private String wareCount;
    private String buyQty;
    private String userID;
    /**
     * Flag-like fields here (this one, isCurrent_cart and isUser_coupon) are Strings, so their
     * values are whatever text was stored and must be compared as text, not as booleans.
     */
    private String is_Immediately;
    private String buyCash;// 应付款
    private String isCurrent_cart;
    private String wareAttribute;
    private String reduceCash;//直降金额
    private String warePriceID;
    private String userCartID;
    /**
     * showprice, warePrice, wxSellPrice, padSellPrice and MobileSellPrice are separate price
     * strings kept side by side; setting one never changes another.
     */
    private String showprice;
    private String warePrice;
    private String wxSellPrice;
    private String padSellPrice;
    //促销活动名称
    private String promotion_name;
    //小包装商品ID
    private String wareID_second;
    //是否选中
    private String is_select;
    //小包装商品数量
    private String secondgoodscount;
    //大包装商品ID
    private String wareID_fa;
    //容量/规格描述
    private String capacity_description;
    //商品库存
    private String stock_qty;
    //可用优惠券列表
    private ArrayList<CouponItem> couponslist;

    public String getWareID_fa() {
        return wareID_fa;
    }

    public void setWareID_fa(String wareID_fa) {
        this.wareID_fa = wareID_fa;
    }

    public String getWareID_second() {
        return wareID_second;
    }

    public void setWareID_second(String wareID_second) {
        this.wareID_second = wareID_second;
    }

    public String getSecondgoodscount() {
        return secondgoodscount;
    }

    public void setSecondgoodscount(String secondgoodscount) {
        this.secondgoodscount = secondgoodscount;
    }

    public String getCapacity_description() {
        return capacity_description;
    }

    public void setCapacity_description(String capacity_description) {
        this.capacity_description = capacity_description;
    }

    public String getPromotion_name() {
        return promotion_name;
    }

    public void setPromotion_name(String promotion_name) {
        this.promotion_name = promotion_name;
    }

    public String getStock_qty() {
        return stock_qty;
    }

    public void setStock_qty(String stock_qty) {
        this.stock_qty = stock_qty;
    }

    public String getIs_select() {
        return is_select;
    }

    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this item. The
     * field has no initializer, so this returns null until setCouponslist is called.
     */
    public ArrayList<CouponItem> getCouponslist() {
        return couponslist;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setCouponslist(ArrayList<CouponItem> couponslist) {
        this.couponslist = couponslist;
    }

    /**
     * Date-time fields (cartCreateDT and the current*_cart pair) are unparsed Strings with no
     * format enforced, so comparing or ordering them needs parsing by the caller.
     */
    private String cartCreateDT;
    private String currentEndDT_cart;
    private String currentStartDT_cart;
    private String buyNumber_cart;
    /**
     * Stored as given: this class never sums reduceCash or buyCash into totalreducecash or
     * totalcash, so the totals match only what was set.
     */
    private String totalreducecash;
    private String totalcash;
    private String storeID;
    private String storeName;
    /**
     * A String like the other quantities, so any unit or numeric form comes from whatever set it.
     */
    private String wareWeight;
    private String isUser_coupon;
    private String fromSource;
    private String wareNO;
    private String listImg;

    public String getListImg() {
        return listImg;
    }

    public void setListImg(String listImg) {
        this.listImg = listImg;
    }

    public String getWarePrice() {
        return warePrice;
    }

    public void setWarePrice(String warePrice) {
        this.warePrice = warePrice;
    }

    public String getShowprice() {
        return showprice;
    }

    public void setShowprice(String showprice) {
        this.showprice = showprice;
    }

    public String getTotalcash() {
        return totalcash;
    }

    public void setTotalcash(String totalcash) {
        this.totalcash = totalcash;
    }

    public String getWareWeight() {
        return wareWeight;
    }

    public void setWareWeight(String wareWeight) {
        this.wareWeight = wareWeight;
    }

    public String getBuyCash() {
        return buyCash;
    }

    public void setBuyCash(String buyCash) {
        this.buyCash = buyCash;
    }

    public String getWxSellPrice() {
        return wxSellPrice;
    }

    public void setWxSellPrice(String wxSellPrice) {
        this.wxSellPrice = wxSellPrice;
    }

    public String getIsCurrent_cart() {
        return isCurrent_cart;
    }

    public void setIsCurrent_cart(String isCurrent_cart) {
        this.isCurrent_cart = isCurrent_cart;
    }

    public String getWarePriceID() {
        return warePriceID;
    }

    public void setWarePriceID(String warePriceID) {
        this.warePriceID = warePriceID;
    }

    public String getWareNO() {
        return wareNO;
    }

    public void setWareNO(String wareNO) {
        this.wareNO = wareNO;
    }

    public String getReduceCash() {
        return reduceCash;
    }

    public void setReduceCash(String reduceCash) {
        this.reduceCash = reduceCash;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getBuyNumber_cart() {
        return buyNumber_cart;
    }

    public void setBuyNumber_cart(String buyNumber_cart) {
        this.buyNumber_cart = buyNumber_cart;
    }

    public String getCurrentStartDT_cart() {
        return currentStartDT_cart;
    }

    public void setCurrentStartDT_cart(String currentStartDT_cart) {
        this.currentStartDT_cart = currentStartDT_cart;
    }

    public String getTotalreducecash() {
        return totalreducecash;
    }

    public void setTotalreducecash(String totalreducecash) {
        this.totalreducecash = totalreducecash;
    }


    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getBuyQty() {
        return buyQty;
    }

    public void setBuyQty(String buyQty) {
        this.buyQty = buyQty;
    }

    public String getPadSellPrice() {
        return padSellPrice;
    }

    public void setPadSellPrice(String padSellPrice) {
        this.padSellPrice = padSellPrice;
    }

    public String getIsUser_coupon() {
        return isUser_coupon;
    }

    public void setIsUser_coupon(String isUser_coupon) {
        this.isUser_coupon = isUser_coupon;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getWareAttribute() {
        return wareAttribute;
    }

    public void setWareAttribute(String wareAttribute) {
        this.wareAttribute = wareAttribute;
    }

    public String getUserCartID() {
        return userCartID;
    }

    public void setUserCartID(String userCartID) {
        this.userCartID = userCartID;
    }

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public String getGiveQty() {
        return GiveQty;
    }

    /**
     * The assignment needs no this. because the field GiveQty differs in case from the parameter
     * giveQty; renaming one to match the other would make this a self-assignment unless this. is
     * added.
     */
    public void setGiveQty(String giveQty) {
        GiveQty = giveQty;
    }

    public String getWareFreeExpressNum() {
        return wareFreeExpressNum;
    }

    public void setWareFreeExpressNum(String wareFreeExpressNum) {
        this.wareFreeExpressNum = wareFreeExpressNum;
    }

    public String getWareCount() {
        return wareCount;
    }

    public void setWareCount(String wareCount) {
        this.wareCount = wareCount;
    }

    public String getIs_Immediately() {
        return is_Immediately;
    }

    public void setIs_Immediately(String is_Immediately) {
        this.is_Immediately = is_Immediately;
    }

    public String getWareCode() {
        return wareCode;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }

    public String getWareID() {
        return wareID;
    }

    public void setWareID(String wareID) {
        this.wareID = wareID;
    }

    public String getMobileSellPrice() {
        return MobileSellPrice;
    }

    /**
     * Same case difference as setGiveQty: MobileSellPrice is the field and mobileSellPrice is the
     * parameter, which is why the assignment works without this.
     */
    public void setMobileSellPrice(String mobileSellPrice) {
        MobileSellPrice = mobileSellPrice;
    }


}
