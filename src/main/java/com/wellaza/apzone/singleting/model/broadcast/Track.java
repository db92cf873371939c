/*
 * Minimal track record: two long ids, a name and a long time.
 */
package com.wellaza.apzone.singleting.model.broadcast;

public class Track {
	public long tid;
	public long uid;
	public String tname;
	public long time;
}
