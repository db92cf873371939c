/*
 * Defines request result codes and the endpoint URLs the app calls. Most URLs are built at class
 * initialization by appending a path to AppConstants.SERVER_NET_ADDRESS, so changing that base
 * moves them all together. url_get_soundOrder_album and url_sound_detail are complete fixed
 * strings that do not follow the base.
 */
package com.wellaza.apzone.singleting.constants;

import com.wellaza.apzone.singleting.AppConstants;

public class UrlConstants {

	/**
	 * REQUEST_ERROR, ANALYSIS_ERROR and REQUEST_SUCCESS are the distinct codes 1, 2 and 3. Since 0
	 * is not among them, an int left at its default of 0 matches none.
	 */
	public static final int REQUEST_ERROR = 1;
	public static final int ANALYSIS_ERROR = 2;
	public static final int REQUEST_SUCCESS = 3;

	/**
	 * The paths carry no leading slash, so each joined URL is well formed only when
	 * SERVER_NET_ADDRESS ends with one; with such a base this gives the base followed directly by
	 * mobile/feed/event.
	 */
	public static final String url_new_things = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/feed/event";
	public static final String url_receive_comment = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/message/in";
	public static final String url_send_comment = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/message/out";
	public static final String url_create_comment = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/comment/create";
	public static final String url_del_feed = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/feed/delete";
	public static final String url_my_linkman_list = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/following/user";
	public static final String url_find_privateMsg_list = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/letter";
	public static final String url_find_theOne_privateMsg_list = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/letter/detail";
	public static final String url_find_System_msg = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/message/notice";
	public static final String url_send_private_msg = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/letter/send";
	public static final String url_del_allPrivateMsg_byUid = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/letter/delete/linkman";
	/**
	 * url_get_no_read uses mobile/no_read, while url_no_read further down uses
	 * mobile/group_no_read, a different endpoint despite the similar field name.
	 */
	public static final String url_get_no_read = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/no_read";
	public static final String url_update_head = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/header/upload";
	public static final String url_update_homePage_bg = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/appBackground/upload";
	public static final String url_del_comment = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/comment/delete";
	public static final String url_del_my_upload_sound = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/track/delete";
	// 专辑声音调整发布顺序url(类比声音排序接口：/m/track/order_num)
	public static final String url_get_soundOrder_album = "http://www.app.example/app/mobile/album/track/order_num";
	// 解除关注
	public static final String url_get_friendship_unfollow = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/friendship/unfollow";
	// 解除邻居关系
	public static final String url_get_friendship_unregister = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/friendship/unregister";
	// 建立邻居关系
	public static final String url_get_friendship_uploadphone = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/friendship/uploadphone";
	// 保存标签
	public static final String url_get_sound_save_tag = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/recommendTags";
	// 分类标签
	public static final String url_get_category_tag_menu = AppConstants.SERVER_NET_ADDRESS +"m/category_tag_menu";
			

	// 音频上传
	public static final String url_audio_upload = AppConstants.SERVER_NET_ADDRESS
			+ "dtres/audio/upload";
	// 声音上传
	public static final String url_audio_form_upload = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/upload";
	// 声音列表
	public static final String url_other_sound_list = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/others/track";
	public static final String url_m_sound_list = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/my_tracks";
	/**
	 * url_sound_detail is a full fixed string rather than base plus path, so changing
	 * SERVER_NET_ADDRESS leaves it unchanged, as it does url_get_soundOrder_album above.
	 */
	public static final String url_sound_detail = "http://www.app.example/app/mobile/track";
	// 关注分组
	public static final String url_following_group = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/following_group";
	// 主页
	public static final String url_homepage = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/homePage";
	/**
	 * url_other_homepage mirrors url_homepage under the others/ path, the same own-versus-other
	 * split used for tracks, followings, followers, favorites and albums, so the two members of a
	 * pair should be kept in step.
	 */
	public static final String url_other_homepage = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/others/homePage";
	// 取消关注
	public static final String url_care_cancel = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/follow";
	// 修改账号信息
	public static final String url_change_accountInfo = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/user/account";
	// 获取验证码
	public static final String url_getVerifyCode = AppConstants.SERVER_NET_ADDRESS
			+ "passport/mobile/getVerifyCode";
	// 获取个人信息
	public static final String url_get_myInfo = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/user/profile";
	// 获我的關注
	public static final String url_get_followings = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/following";
	// 获取我的粉絲
	public static final String url_get_followers = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/follower";
	// 其他用戶的關注
	public static final String url_get_other_followings = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/others/following";
	// 其他用戶的粉絲
	public static final String url_get_other_followers = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/others/follower";
	// 瀏覽我喜歡的聲音
	public static final String url_get_my_likeSounds = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/favorite";
	// 瀏覽喜歡的聲音
	public static final String url_get_other_likeSounds = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/others/favorite";
	/**
	 * url_set_group holds the same text as url_care_cancel, base plus mobile/follow, so both name
	 * one endpoint, and editing one path without the other would split them.
	 */
	public static final String url_set_group = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/follow";
	// 瀏覽用戶專輯列表
	public static final String url_other_album_list = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/others/album";
	// 獲取我的專輯列表
	public static final String url_my_album_list = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/my/albums";
	// 動聽小組信息未讀取列表
	public static final String url_no_read = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/group_no_read";
	// 上傳聽眾播放記錄
	public static final String url_listened_record = AppConstants.SERVER_NET_ADDRESS
			+ "mobile/listened/record";
}
