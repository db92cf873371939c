/*
 * Private message conversation record holding the owner's identity, the contact's identity and the
 * latest message's content, counts and timestamps, exposed through public fields and accessor
 * pairs.
 */
package com.wellaza.apzone.singleting.model.message;

import com.wellaza.apzone.singleting.model.BaseModel;

public class PrivateMsgModel extends BaseModel {
    //parent模型
	public Long id;
	public Long uid;
	public String nickname;
	public String avatarPath;
	//sub模型
	public Long linkmanUid;
	public String linkmanNickname;
	public String linkmanAvatarPath;
	
	public String content;
	public Integer noReadCount;//未读私信个数
	public Boolean isIn;//是否收信箱 true：收件箱 false 发件箱
	public Long lastId;//本组消息最后一条id
	public Long updatedAt;//本组消息最后一条更新时间
	public Long createdAt;//创建时间
	public boolean flag=true;//是否显示编辑框


    /**
     * Each getter that returns a primitive unboxes its field, so calling it while the field is
     * null throws NullPointerException; for example, getId with id never set.
     */
    public long getId() {
        return id;
    }

    /**
     * Setters take primitives and autobox them, so after any setter call that field is non-null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public long getLinkmanUid() {
        return linkmanUid;
    }

    public void setLinkmanUid(long linkmanUid) {
        this.linkmanUid = linkmanUid;
    }

    public String getLinkmanNickname() {
        return linkmanNickname;
    }

    public void setLinkmanNickname(String linkmanNickname) {
        this.linkmanNickname = linkmanNickname;
    }

    public String getLinkmanAvatarPath() {
        return linkmanAvatarPath;
    }

    public void setLinkmanAvatarPath(String linkmanAvatarPath) {
        this.linkmanAvatarPath = linkmanAvatarPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * getNoReadCount and isIn unbox the same way, so a missing unread count or inbox flag must be
     * set before it is read.
     */
    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public boolean isIn() {
        return isIn;
    }

    public void setIsIn(boolean isIn) {
        this.isIn = isIn;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    /**
     * Timestamps are plain longs with no unit conversion here; getUpdatedAt and getCreatedAt
     * return exactly what was stored.
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
