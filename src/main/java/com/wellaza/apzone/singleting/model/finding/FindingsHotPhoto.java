/*
 * Image reference with a position that starts at 1 unless set.
 */
package com.wellaza.apzone.singleting.model.finding;

public class FindingsHotPhoto {
    public int position = 1;
    public String img;
}
