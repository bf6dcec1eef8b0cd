/*
 * Describes one ware classification type (image path, parent ID, own ID, code and name) plus a
 * list of child entries of type ClassificationItem_two. Each scalar field carries a
 * @PostEntityParam whose key equals the field name; the child list has none.
 * GetClassificationResponse returns these items in its data list.
 */
package com.dorlalor.business.request;

import com.obrino.common.volleywrapper.request.BaseResponseEntity;
import com.obrino.common.volleywrapper.request.CorrespondingResponseEntity;
import com.obrino.common.volleywrapper.request.PostEntityParam;

import java.util.ArrayList;

@CorrespondingResponseEntity(correspondingResponseClass = ClassificationItem.class)
public class ClassificationItem extends BaseResponseEntity {
    @PostEntityParam(key = "imgPath")
    private String imgPath;
    /**
     * Shares its key name with the parameter GetClassificationRequest and
     * GetClassificationRequest1025 send, so an item's parent ID can be compared with the ID a
     * request was sent with.
     */
    @PostEntityParam(key = "parentWareClassificationTypeID")
    private String parentWareClassificationTypeID;
    @PostEntityParam(key = "wareClassificationTypeID")
    private String wareClassificationTypeID;
    @PostEntityParam(key = "wareClassificationTypeCode")
    private String wareClassificationTypeCode;
    @PostEntityParam(key = "wareClassificationTypeName")
    private String wareClassificationTypeName;

    /**
     * Initialised to an empty list, so getCi_list returns an empty list rather than null unless
     * setCi_list is passed null. The children are a separate class with no list of their own, so
     * nesting in these types stops at two levels.
     */
    private ArrayList<ClassificationItem_two> ci_list = new ArrayList<>();

    public ArrayList<ClassificationItem_two> getCi_list() {
        return ci_list;
    }

    /**
     * Replaces the list by reference; the caller's list is kept, not copied.
     */
    public void setCi_list(ArrayList<ClassificationItem_two> ci_list) {
        this.ci_list = ci_list;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getParentWareClassificationTypeID() {
        return parentWareClassificationTypeID;
    }

    public void setParentWareClassificationTypeID(String parentWareClassificationTypeID) {
        this.parentWareClassificationTypeID = parentWareClassificationTypeID;
    }

    public String getWareClassificationTypeID() {
        return wareClassificationTypeID;
    }

    public void setWareClassificationTypeID(String wareClassificationTypeID) {
        this.wareClassificationTypeID = wareClassificationTypeID;
    }

    public String getWareClassificationTypeCode() {
        return wareClassificationTypeCode;
    }

    public void setWareClassificationTypeCode(String wareClassificationTypeCode) {
        this.wareClassificationTypeCode = wareClassificationTypeCode;
    }

    public String getWareClassificationTypeName() {
        return wareClassificationTypeName;
    }

    public void setWareClassificationTypeName(String wareClassificationTypeName) {
        this.wareClassificationTypeName = wareClassificationTypeName;
    }
}
