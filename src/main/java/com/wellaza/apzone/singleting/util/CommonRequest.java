/*
 * Wraps the app's server calls. Each method builds its parameters and sends them through a new
 * HttpUtil as a GET or POST. It then either returns the raw response text or parses the JSON ret
 * and msg fields. doLogin also writes the account and the full login response to
 * SharedPreferences. URLs come from UrlConstants or are built on ApiUtil's host.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellaza.apzone.singleting.constants.UrlConstants;
import com.wellaza.apzone.singleting.model.auth.AuthInfo;
import com.wellaza.apzone.singleting.model.personal_info.LoginInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonRequest {

    /**
     * Posts a follow or unfollow to url_care_cancel and returns the raw response; isFlow goes out
     * as "true" or "false" under isFollow.
     */
    public static String doActionFollowOrCancel(Context context, long uid, String token, long toUid, boolean isFlow) {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("uid", uid + ""));
        parameters.add(new BasicNameValuePair("token", token));
        parameters.add(new BasicNameValuePair("toUid", toUid + ""));
        parameters.add(new BasicNameValuePair("isFollow", isFlow + ""));
        HttpUtil httpUtil = new HttpUtil(context);

        return httpUtil.executePost(UrlConstants.url_care_cancel, parameters);
    }

    /**
     * 获取关注粉丝接口
     */
    public static String doGetFollowings(Context context, long uid, String token, long toUid, int pageId, int pageSize) {
        String url;
        Map<String, String> parameters = new HashMap<String, String>();
        // uid and token are sent only when both are present, so a call with uid 0 or a null token
        // goes out without credentials.
        if (0 != uid && null != token) {
            parameters.put("uid", uid + "");
            parameters.put("token", token);
        }
        parameters.put("pageId", pageId + "");
        parameters.put("pageSize", pageSize + "");
        // A toUid of 0 means the caller's own list; any other value requests that user's list and
        // adds toUid.
        if (0 != toUid) {
            parameters.put("toUid", toUid + "");
            url = UrlConstants.url_get_other_followings;
        } else {
            url = UrlConstants.url_get_followings;
        }
        HttpUtil httpUtil = new HttpUtil(context);
        return httpUtil.executeGet(url, parameters);
    }

    /**
     * 获取关注粉丝接口
     */
    public static String doGetFollowers(Context context, long uid, String token, long toUid, int pageId, int pageSize) {
        String url;
        Map<String, String> parameters = new HashMap<String, String>();
        // The rules match doGetFollowings: credentials are sent only with a nonzero uid and a
        // non-null token, and a nonzero toUid switches to the other-user endpoint.
        if (0 != uid && null != token) {
            parameters.put("uid", uid + "");
            parameters.put("token", token);
        }
        parameters.put("pageId", pageId + "");
        parameters.put("pageSize", pageSize + "");
        if (0 != toUid) {
            parameters.put("toUid", toUid + "");
            url = UrlConstants.url_get_other_followers;
        } else {
            url = UrlConstants.url_get_followers;
        }
        HttpUtil httpUtil = new HttpUtil(context);
        return httpUtil.executeGet(url, parameters);
    }

    /**
     * 设置权限组
     *
     * @return 成功返回null，失败返回错误信息
     */
    public static String doSetGroup(Context context, String grantId, boolean isAll) {
        String url = UrlConstants.url_set_group;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("toUid", grantId + "");
        // isFollow carries the inverse of isAll, so isAll true sends "false".
        parameters.put("isFollow", !isAll + "");
        HttpUtil httpUtil = new HttpUtil(context);
        String json = httpUtil.executePost(url, parameters);
        Logger.log("result:" + json);
        try {
            JSONObject jsonObjectResult = JSON.parseObject(json);
            // A ret of "0" means success and yields null; any other ret yields msg, which may
            // itself be null. A null or unparseable response ends in the catch and returns the
            // parse-error text.
            return "0".equals(jsonObjectResult.getString("ret")) ? null : jsonObjectResult.getString("msg");
        } catch (Exception e) {
            Logger.log("关注发生异常" + e.getMessage() + Logger.getLineInfo());
            return "解析json异常";
        }
    }

    /**
     * 获取自己或者其它人的专辑
     */
    public static String doGetMyOrOtherAlbums(Context context, long uid, String token, long toUid, int pageId, int pageSize) {
        String url;
        Map<String, String> parameters = new HashMap<String, String>();
        // Unlike the follow lists, only uid is checked here, so a nonzero uid puts token into the
        // map even when it is null.
        if (0 != uid) {
            parameters.put("uid", uid + "");
            parameters.put("token", token);
        }
        parameters.put("pageId", pageId + "");
        parameters.put("pageSize", pageSize + "");
        if (0 != toUid) {
            parameters.put("toUid", toUid + "");
            url = UrlConstants.url_other_album_list;
        } else {
            url = UrlConstants.url_my_album_list;
        }
        HttpUtil httpUtil = new HttpUtil(context);
        return httpUtil.executeGet(url, parameters);
    }

    /**
     * 登陆
     *
     * @param loginType 0为自己的账号，其它为第三方授权登录
     */
    public static LoginInfoModel doLogin(Context context, int loginType, String account, String password, AuthInfo authInfo) {
        String url = "";
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // loginType 0 posts the account and password. loginType 3 uses the mobile/1/access path
        // and any other nonzero value uses mobile/2/access. Both of those send tokens from
        // authInfo, which must then be non-null.
        if (loginType == 0) {
            url = ApiUtil.getApiHost() + "mobile/login";
            parameters.add(new BasicNameValuePair("account", account));
            parameters.add(new BasicNameValuePair("password", password));
            parameters.add(new BasicNameValuePair("rememberMe", "true"));
        } else {
            if (loginType == 3) {
                url = ApiUtil.getApiHost() + "mobile/1/access";
            } else {
                url = ApiUtil.getApiHost() + "mobile/2/access";
            }
            parameters.add(new BasicNameValuePair("accessToken", authInfo.access_token));
            parameters.add(new BasicNameValuePair("expiresIn", authInfo.expires_in));
            parameters.add(new BasicNameValuePair("openid", authInfo.openid));// 开发平台彼此独立的用户身份id

        }
        // deviceToken is added for every login type.
        parameters.add(new BasicNameValuePair("deviceToken", ToolUtil.getDeviceToken(context)));

        HttpUtil httpUtil = new HttpUtil(context);
        String resultJson = httpUtil.executePost(url, parameters);
        LoginInfoModel model = null;
        // A null response leaves model null, so callers must handle a null return as well as ret
        // -1.
        if (resultJson != null) {
            model = new LoginInfoModel();
            try {
                JSONObject jsonObjectResult = JSON.parseObject(resultJson);
                // If ret is missing, get returns null and toString throws, which lands in the
                // catch below.
                if ("0".equals(jsonObjectResult.get("ret").toString())) {
                    // Replaces the placeholder model with the fully parsed response.
                    model = JSON.parseObject(resultJson, LoginInfoModel.class);
                    SharedPreferencesUtil commonUse = SharedPreferencesUtil.getInstance(context);
                    if (loginType == 0) {// 如果是自己的账号 保存
                        commonUse.saveString("account", account);
                    }
                    // The raw response is stored for every successful login, while the account
                    // name is kept only for loginType 0.
                    commonUse.saveString("loginforesult", resultJson);
                } else {
                    // On a server-side failure the model carries ret -1 plus the server's msg.
                    model.ret = -1;
                    model.msg = jsonObjectResult.getString("msg");
                }
            } catch (Exception e) {
                Logger.log("解析json异常：" + Logger.getLineInfo());
                model.ret = -1;
                model.msg = "解析json异常";
            }
        }
        return model;
    }


    /**
     * 关注
     *
     * @param context
     * @param accessToken 令牌
     */
    public static void DoFollowedAutor(Context context, String accessToken) {
        // Posts a friendship-create request to the Weibo API with the caller's access token and
        // the fixed uid below; the response is discarded.
        String urlStr = "https://api.weibo.com/2/friendships/create.json";
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token", accessToken));
        parameters.add(new BasicNameValuePair("uid", "1234567890"));
        HttpUtil httpUtil = new HttpUtil(context);
        httpUtil.executePost(urlStr, parameters);
    }
}
