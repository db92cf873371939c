package com.wellaza.apzone.singleting.model.feed;

/**
 * One item of a feed entry (FeedModel.datas).
 */
public class FeedData {
}
