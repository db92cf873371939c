/*
 * Recommendation entry with cover, intro, name, link and an int position; it does not extend
 * BaseModel.
 */
package com.wellaza.apzone.singleting.model.ad;

public class Recommend {
	public String cover;
	public String intro;
	public String name;
	public String link;
	public int position;
}
