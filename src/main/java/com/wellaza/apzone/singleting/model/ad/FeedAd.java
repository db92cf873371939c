/*
 * Feed ad with a cover and a link, plus the shared response fields.
 */
package com.wellaza.apzone.singleting.model.ad;

import com.wellaza.apzone.singleting.model.BaseModel;

public class FeedAd extends BaseModel {
	public String cover;
	public String link;
}
