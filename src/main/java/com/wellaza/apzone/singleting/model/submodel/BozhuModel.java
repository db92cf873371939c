/*
 * Response holding a user's result code, message, logos and signature, plus one page of album
 * summaries with paging counters.
 */
package com.wellaza.apzone.singleting.model.submodel;

import java.util.ArrayList;

public class BozhuModel {
	public int ret ;
    public String nickname ;
    public String smallLogo ;
    public String largeLogo ;
    public long uid ;
    public String msg ;
    public String personalSignature ;
    public ArrayList<AlbumBozhuModel> list ;
    public int totalCount ;
    public int maxPageId ;
    public int pageSize ;
    public int pageId ;
}
