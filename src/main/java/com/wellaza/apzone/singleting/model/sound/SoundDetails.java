/*
 * Extends SoundInfo with tags, cover, category, intro, processing state, visibility, a referenced
 * user and comment data. The copy constructor duplicates another instance field by field.
 */
package com.wellaza.apzone.singleting.model.sound;

import java.util.List;

public class SoundDetails extends SoundInfo {
    public String tags ;

    //逻辑用途字段
    public String coverLarge ;
    public int categoryId ;
    public String categoryName ;
    public String intro ;
    public int processState ;
    public boolean isPublic ;
    public int opType ;
    public List<Integer> trackBlocks ;
    public long refUid ;
    public String refNickname ;
    public String refSmallLogo ;
    public String commentContent ;
    public String commentId ;
    public Comment firstComment ;

    public SoundDetails(){}
    
    /**
     * A shallow copy: trackBlocks and firstComment are the same objects as in the source, so
     * changes to them show through both instances. A null detail throws when its fields are read.
     */
    public SoundDetails(SoundDetails detail){
    	super(detail);
    	tags = detail.tags;
    	coverLarge = detail.coverLarge;
    	categoryId = detail.categoryId;
    	categoryName = detail.categoryName;
    	intro = detail.intro;
    	processState = detail.processState;
    	isPublic = detail.isPublic;
    	opType = detail.opType;
    	refUid = detail.refUid;
    	refNickname = detail.refNickname;
    	refSmallLogo = detail.refSmallLogo;
    	commentContent = detail.commentContent;
    	commentId = detail.commentId;
    	trackBlocks = detail.trackBlocks;
    	firstComment = detail.firstComment;
    	
    }

}
