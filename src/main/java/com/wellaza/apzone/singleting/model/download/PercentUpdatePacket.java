/*
 * Plain holder for a download progress update: track id, percentage, action code and name.
 */
package com.wellaza.apzone.singleting.model.download;

public class PercentUpdatePacket {

    public int percentage = 0;
    public long trackId = 0;
    public int action = -1;
    public String name = "null name";

    public PercentUpdatePacket() {
    }

}
