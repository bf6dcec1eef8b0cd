/*
 * Builds a classification-type request identical to GetClassificationRequest except for the last
 * segment of the fixed path that getAction returns. It carries one parent-ID parameter and names
 * GetClassificationResponse as its reply type. Its @Action annotation holds an empty string.
 */
package com.dorlalor.business.request;

import com.obrino.common.volleywrapper.request.Action;
import com.obrino.common.volleywrapper.request.BaseRequestEntity;
import com.obrino.common.volleywrapper.request.CorrespondingResponseEntity;
import com.obrino.common.volleywrapper.request.PostEntityParam;

@Action(action = "")
@CorrespondingResponseEntity(correspondingResponseClass = GetClassificationResponse.class)
public class GetClassificationRequest1025 extends BaseRequestEntity {
    /**
     * Returns a fixed path, so every instance targets the same endpoint regardless of the parent
     * ID set.
     */
    @Override
    public String getAction() {
        return "product/classificationType/1025";
    }

    /**
     * Defaults to the empty string rather than null, like GetClassificationRequest, so an unset
     * parent ID is sent under the same key as empty text.
     */
    @PostEntityParam(key = "parentWareClassificationTypeID")
    private String parentWareClassificationTypeID = "";

    public String getParentWareClassificationTypeID() {
        return parentWareClassificationTypeID;
    }

    public void setParentWareClassificationTypeID(String parentWareClassificationTypeID) {
        this.parentWareClassificationTypeID = parentWareClassificationTypeID;
    }
}
