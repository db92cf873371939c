/*
 * Talk message variant that adds one key string to the inherited fields.
 */
package com.wellaza.apzone.singleting.model.message;

import com.wellaza.apzone.singleting.model.TalkModel;

public class SendPrivateMsgModel extends TalkModel {
    public String key;
}
