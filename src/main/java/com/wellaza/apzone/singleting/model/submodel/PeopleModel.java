/*
 * Data holder for one person entry: nickname, medium logo, uid, album count, description.
 */
package com.wellaza.apzone.singleting.model.submodel;

public class PeopleModel {
    public String nickname ;
    public String mediumLogo ;
    public long uid ;
    public int albums ;
    public String personDescribe ;
}
