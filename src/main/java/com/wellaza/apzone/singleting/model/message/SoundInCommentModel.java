/*
 * Links a comment to its sound track: the track's identity, title, owner and cover, the comment
 * id, a playback position and an optional parent comment, with accessor pairs over public fields.
 */
package com.wellaza.apzone.singleting.model.message;

import com.wellaza.apzone.singleting.model.BaseModel;

public class SoundInCommentModel extends BaseModel{
    /**
     * All numeric fields are boxed and the accessors pass them through unchanged, so a missing
     * value comes back as null instead of throwing.
     */
    public Long trackId;
    public String trackTitle;
    public Long trackUid;
    public String trackNickname;
    public String trackCoverPath;
    public Long commentId;
    public Double second;//声音的位置，评论没有此字段
    public Long pCommentId;//单条评论id
    public String pCommentContent;//单条评论内容


    public Long getTrackId() {
        return trackId;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public Long getTrackUid() {
        return trackUid;
    }

    public void setTrackUid(Long trackUid) {
        this.trackUid = trackUid;
    }

    public String getTrackNickname() {
        return trackNickname;
    }

    public void setTrackNickname(String trackNickname) {
        this.trackNickname = trackNickname;
    }

    public String getTrackCoverPath() {
        return trackCoverPath;
    }

    public void setTrackCoverPath(String trackCoverPath) {
        this.trackCoverPath = trackCoverPath;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    /**
     * Callers must check for null before using the result as a position.
     */
    public Double getSecond() {
        return second;
    }

    public void setSecond(Double second) {
        this.second = second;
    }

    /**
     * The accessor names capitalize differently from the field: getPcommentId and setPcommentId
     * read and write pCommentId, and likewise for pCommentContent.
     */
    public Long getPcommentId() {
        return pCommentId;
    }

    public void setPcommentId(Long pCommentId) {
        this.pCommentId = pCommentId;
    }

    public String getPcommentContent() {
        return pCommentContent;
    }

    public void setPcommentContent(String pCommentContent) {
        this.pCommentContent = pCommentContent;
    }
}
