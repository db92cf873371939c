/*
 * List of chat messages with one user, identified by toUid, which alone decides equality and
 * hashing.
 */
package com.wellaza.apzone.singleting.model.message;

import com.wellaza.apzone.singleting.model.BaseListModel;
import com.wellaza.apzone.singleting.model.TalkModel;

import java.util.List;

public class TalkModelList  extends BaseListModel{
    public long toUid;
    public List<TalkModel> list;
    public boolean isDown;
    public long currentTime;//当前本地时间

    public TalkModelList(long toUid){
        this.toUid=toUid;
    }
    /**
     * The no-argument constructor leaves toUid at 0, so all lists built this way compare equal.
     */
    public TalkModelList(){

    }
    @Override
    public boolean equals(Object obj) {
        if(obj==null){
            return false;
        }else if(this == obj) {
            return true;
        }else if((obj instanceof TalkModelList)&& ((TalkModelList) obj).toUid==(this.toUid)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones; toUid 4294967297 has both halves equal to 1,
        // giving hash 0.
        return (int) (toUid ^ (toUid >>> 32));
    }
}
