/*
 * Profile page data that extends the user info record with counts for followings, albums, unread
 * followers and the like, plus signature and follow state, all as public fields with accessor
 * pairs.
 */
package com.wellaza.apzone.singleting.model.personal_info;

/**
 * 主页Header和UserInfo合并
 */
public class HomePageModel extends UserInfoModel{
    /**
     * Counts default to 0 when not set, and nothing here checks that they are non-negative.
     */
    public int followings;//关注数
    public int events;//活动
    public int followingTags;//标签数
    public int messages;
    public int favorites;//喜欢、收藏专辑数
    public int noReadFollowers;//未读的粉丝数
    /**
     * The field keeps the spelling leters, as do getLeters and setLeters; TotalNoRead uses the
     * same spelling.
     */
    public int leters;//私信数
    public int albums;//专辑数
    public int newThirdRegisters;//刚注册的第三方账号未读会员数
    public int newUpdatedAlbums;//更新的专辑数
    public boolean isFollowed;//我是否关注过此人
    public String personalSignature;//签名
    public String ptitle;

    public int getFollowings() {
        return followings;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public int getFollowingTags() {
        return followingTags;
    }

    public void setFollowingTags(int followingTags) {
        this.followingTags = followingTags;
    }

    /**
     * The tracks, followers, isVerified, personDescribe and backgroundLogo accessors act on fields
     * declared in a superclass, since this class does not declare them.
     */
    public int getTracks() {
        return tracks;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getNoReadFollowers() {
        return noReadFollowers;
    }

    public void setNoReadFollowers(int noReadFollowers) {
        this.noReadFollowers = noReadFollowers;
    }

    public int getLeters() {
        return leters;
    }

    public void setLeters(int leters) {
        this.leters = leters;
    }

    public int getAlbums() {
        return albums;
    }

    public void setAlbums(int albums) {
        this.albums = albums;
    }

    public int getNewThirdRegisters() {
        return newThirdRegisters;
    }

    public void setNewThirdRegisters(int newThirdRegisters) {
        this.newThirdRegisters = newThirdRegisters;
    }

    public int getNewUpdatedAlbums() {
        return newUpdatedAlbums;
    }

    public void setNewUpdatedAlbums(int newUpdatedAlbums) {
        this.newUpdatedAlbums = newUpdatedAlbums;
    }

    /**
     * Verified uses isVerified and setVerified, following the same pattern as the follow flag's
     * isFollowed and setFollowed.
     */
    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    /**
     * The accessor and the field share the name isFollowed; methods and fields live in separate
     * namespaces in Java, so both compile.
     */
    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    /**
     * Signature text is returned as stored, so null stays null.
     */
    public String getPersonalSignature() {
        return personalSignature;
    }

    public void setPersonalSignature(String personalSignature) {
        this.personalSignature = personalSignature;
    }

    public String getPtitle() {
        return ptitle;
    }

    public void setPtitle(String ptitle) {
        this.ptitle = ptitle;
    }

    /**
     * getPersonDescribe and getBackgroundLogo return the superclass strings as stored, so they may
     * be null if never set.
     */
    public String getPersonDescribe() {
        return personDescribe;
    }

    public void setPersonDescribe(String personDescribe) {
        this.personDescribe = personDescribe;
    }

    public String getBackgroundLogo() {
        return backgroundLogo;
    }

    public void setBackgroundLogo(String backgroundLogo) {
        this.backgroundLogo = backgroundLogo;
    }
}
