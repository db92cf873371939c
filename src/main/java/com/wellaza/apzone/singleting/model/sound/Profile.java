package com.wellaza.apzone.singleting.model.sound;

/**
 * Plain data holder for a user profile: identity and contact fields, verification flags, a
 * login-ban window, location, and boolean flags for tasks, guide pages and account status.
 */
public class Profile {
    public long uid ;
    public String nickname ;
    public String logoPic ;
    public int vCategoryId ;
    public String vTags ;
    public String vCompany ;
    public String mobile ;
    public String email ;
    public boolean isVEmail ;
    public boolean isVMobile ;
    public boolean isVerified ;
    public boolean taskFollow ;
    public boolean taskEmail ;
    public boolean taskDownloadApp ;
    public boolean isLoginBan ;
    /**
     * Ban end and start are strings, so a caller comparing them with the current time must parse
     * them first.
     */
    public String loginBanEnd ;
    public String loginBanStart ;
    public String account ;
    public String backgroundPic ;
    public String createdTime ;
    public String personalSignature;
    public String personDescribe ;
    public String country ;
    public String province ;
    public String city ;
    public String town ;
    public String registerCategory ;
    /**
     * This field is a plain String even though a class named ThirdpartyName exists in the same
     * package.
     */
    public String ThirdpartyName ;
    public String ptitle ;
    
    //引导页
    public boolean isGuideCompleted ;
    /**
     * These guide flags sit beside isGuideCompleted, giving one flag per panel.
     */
    public boolean guideSharePanel;
    public boolean guidePlayPanel;
    public boolean guideVoicePanel ;
    //个人信息完整度
    public boolean taskCompleteProfile ;
    //个人账号信息
    public boolean isInBlackList ;
    /**
     * The account flags are independent booleans, so code must check each one it cares about.
     */
    public boolean isDeleted ;
    public boolean isRobot ;
    public boolean isCompleted ;
}
