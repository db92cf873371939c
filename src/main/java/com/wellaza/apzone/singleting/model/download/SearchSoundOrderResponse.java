/*
 * Plain BaseModel holder for a track's id, order number, album id, album uid, creation time and a
 * list of longs.
 */
package com.wellaza.apzone.singleting.model.download;

import com.wellaza.apzone.singleting.model.BaseModel;

import java.util.List;

public class SearchSoundOrderResponse extends BaseModel {

    public long trackId;
    public int orderNum;
    public List<Long> data;
    public long albumId;
    public long createdAt;
    public long albumUid;

    public SearchSoundOrderResponse() {
    }

}
