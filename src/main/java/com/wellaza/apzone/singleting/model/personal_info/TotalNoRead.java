/*
 * Unread counters for one uid; they are boxed Integers, so absent counts stay null, and uid is a
 * string here.
 */
package com.wellaza.apzone.singleting.model.personal_info;

import com.wellaza.apzone.singleting.model.BaseModel;

public class TotalNoRead extends BaseModel {
    public String uid;
    public Integer messages;
    public Integer contents;
    public Integer leters;
    public Integer noReadFollowers;
    public Integer events;
    public Integer newThirdRegisters;
}
