package com.wellaza.apzone.singleting.model.feed;

/**
 * One entry of a message feed page (MsgFeedCollection).
 */
public class BaseFeedModel {
}
