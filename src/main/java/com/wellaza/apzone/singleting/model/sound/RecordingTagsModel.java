/*
 * Response model carrying a list of tag strings for one category id.
 */
package com.wellaza.apzone.singleting.model.sound;

import com.wellaza.apzone.singleting.model.BaseModel;

import java.util.List;

public class RecordingTagsModel extends BaseModel {
    public List<String> tags ;
    public int categoryId ;
}
