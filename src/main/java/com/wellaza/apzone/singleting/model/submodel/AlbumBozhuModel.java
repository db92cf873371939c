/*
 * Data holder for one album summary: id, title, small cover and track count.
 */
package com.wellaza.apzone.singleting.model.submodel;

public class AlbumBozhuModel {
    public long albumId ;
    public String title ;
    public String coverSmall ;
    public int tracks ;
}
