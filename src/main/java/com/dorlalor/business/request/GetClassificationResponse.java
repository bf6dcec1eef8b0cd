/*
 * Holds the reply to both classification requests: a list of ClassificationItem stored under the
 * key data, each of which may hold its own children.
 */
package com.dorlalor.business.request;

import com.obrino.common.volleywrapper.request.BaseResponseEntity;
import com.obrino.common.volleywrapper.request.CorrespondingResponseEntity;
import com.obrino.common.volleywrapper.request.PostEntityParam;

import java.util.ArrayList;

@CorrespondingResponseEntity(correspondingResponseClass = GetClassificationResponse.class)
public class GetClassificationResponse extends BaseResponseEntity {
    /**
     * Starts as an empty list, so getData returns an empty list, not null, when nothing has been
     * set; setData keeps the given list by reference.
     */
    @PostEntityParam(key = "data")
    private ArrayList<ClassificationItem> data = new ArrayList<>();

    public ArrayList<ClassificationItem> getData() {
        return data;
    }

    public void setData(ArrayList<ClassificationItem> data) {
        this.data = data;
    }
}
