/*
 * Holds what one collection entry shows: an image URL, a selection flag, and five text fields for
 * the name, offer, offer details, claim count with distance, and activities. Every value is plain
 * state. It is set through setters or, for the five text fields, filled all at once by the boolean
 * constructor. Nothing is derived or checked here.
 */
package com.dorlalor.business.model;

/**
 * 用于收藏的模型类
 */
public class CollectionModel {


    private String imgUrl;
    /**
     * Starts false, so entries built by either constructor stay unselected until setSelected is
     * called.
     */
    private boolean selected = false;
    /**
     * Leaves imgUrl and all five text fields null, so callers must set them before reading.
     */
    public CollectionModel(){

    }
    private String collectionname;// 收藏名称
    private String collection_j;// 优惠信息
    private String collection_c;// 优惠详情
    private String collection_location;// 领取人数、距离
    private String collection_activity;// 活动

    /**
     * The argument is never read: true and false alike fill the five text fields with fixed sample
     * values, while imgUrl stays null and selected stays false.
     */
    public CollectionModel(boolean test){// 使用测试数据
        collectionname = "示例便利店";
        collection_j = "满100减10元";
        collection_c = "10元现金抵用券";
        collection_location = "617人已领,17km";
        collection_activity = "三个活动";
    }
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    public String getCollectionname() {
        return collectionname;
    }

    public void setCollectionname(String collectionname) {
        this.collectionname = collectionname;
    }

    public String getCollection_j() {
        return collection_j;
    }

    public void setCollection_j(String collection_j) {
        this.collection_j = collection_j;
    }

    public String getCollection_c() {
        return collection_c;
    }

    public void setCollection_c(String collection_c) {
        this.collection_c = collection_c;
    }

    public String getCollection_location() {
        return collection_location;
    }

    public void setCollection_location(String collection_location) {
        this.collection_location = collection_location;
    }

    public String getCollection_activity() {
        return collection_activity;
    }

    public void setCollection_activity(String collection_activity) {
        this.collection_activity = collection_activity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
