/*
 * Holds the same five classification fields as ClassificationItem, with the same @PostEntityParam
 * keys, but has no child list. It is therefore the lower level of the two-level structure that
 * ClassificationItem builds through its ci_list. Each getter returns what its setter stored, or
 * null if nothing was set.
 */
package com.dorlalor.business.request;

import com.obrino.common.volleywrapper.request.BaseResponseEntity;
import com.obrino.common.volleywrapper.request.CorrespondingResponseEntity;
import com.obrino.common.volleywrapper.request.PostEntityParam;

@CorrespondingResponseEntity(correspondingResponseClass = ClassificationItem_two.class)
public class ClassificationItem_two extends BaseResponseEntity {
    @PostEntityParam(key = "imgPath")
    private String imgPath;
    /**
     * Uses the same key as ClassificationItem's parent ID, so a child can be matched to its
     * parent's wareClassificationTypeID by comparing strings.
     */
    @PostEntityParam(key = "parentWareClassificationTypeID")
    private String parentWareClassificationTypeID;
    @PostEntityParam(key = "wareClassificationTypeID")
    private String wareClassificationTypeID;
    @PostEntityParam(key = "wareClassificationTypeCode")
    private String wareClassificationTypeCode;
    /**
     * A plain String with no default, so a name that was never set reads as null, not as an empty
     * string.
     */
    @PostEntityParam(key = "wareClassificationTypeName")
    private String wareClassificationTypeName;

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
