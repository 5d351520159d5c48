/*
 * Wraps the app's user-account HTTP calls. Each request method builds form fields, posts them
 * through RequestManager, and reports back through an OnResultListener. Most handlers parse the
 * reply as JSON. A boolean "success" decides whether "result" is read as data or passed on as an
 * error text. Results go either to the listener stored by setResultListener or to one passed into
 * the call. Login, registration, hospital binding, identity authentication and the postal-address
 * update copy reply fields into the static Consts fields and then call insert, which writes them
 * to the "user_info" preference store. replace reads that store back into Consts, and
 * clearUserInfo empties it, so many later calls can send the Consts.userId and Consts.token those
 * steps filled.
 */
package com.ixtalix.healthCarePlatform.service;

import android.util.Log;

import com.android.volley.VolleyError;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.utils.JSONUtils;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.commontools.volley.HandleVolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestListener;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestParams;
import com.ixtalix.healthCarePlatform.model.Country;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MBindHospital;
import com.ixtalix.healthCarePlatform.model.MCity;
import com.ixtalix.healthCarePlatform.model.MMessage;
import com.ixtalix.healthCarePlatform.model.MNews;
import com.ixtalix.healthCarePlatform.model.MPayRecord;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.model.MSuggestion;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.model.MemberGrade;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods send one request each and answer asynchronously. The static methods insert,
 * replace, clearUserInfo and clearGesturePswInfo work only on Consts and local preferences.
 * Several instance methods call insert after updating Consts from a reply.
 */
public class UserService {

    /**
     * Receives results for the methods that take no listener argument. Callbacks such as those in
     * userLogin and userRegister call it without a null check, so it has to be set before those
     * requests finish.
     */
    private OnResultListener listener;

    /**
     * The anonymous callbacks read this field when they fire, not when the request is made.
     * Replacing it therefore also redirects results of requests that are still in flight.
     */
    public void setResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void userLogin(final String mobile, final String password,
                          final String authenticode) {
        // Sends only mobile and password unless a captcha is supplied. The first attempt can
        // therefore go out without one, and a retry adds it.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        // Null means the caller has no captcha yet. The key is then left out of the form entirely
        // rather than sent empty.
        if (authenticode != null) {
            params.put("authenticode", authenticode);
        }

        String url = "http://health-api.example//healthy/user/user_dologin.action";
        // The second argument is a string tag handed to RequestManager with the request.
        // bindHospital and getAuthenticodeById pass the same "Login" tag.
        RequestManager.post(url, "Login", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Replies are read in one shape here. When "success" is true, "result" is an
                    // object of fields. When it is false, "result" is the server's error text and
                    // goes to onError.
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        // 判断是否需要验证码
                        if (!rstObject.isNull("authenticodeUrl")) {
                            listener.onSuccess(rstObject.getString("authenticodeUrl"));
                            // 附带提示信息
                            if (!rstObject.isNull("message")) {
                                listener.onError(rstObject.getString("message"));
                            }
                            return;
                        }

                        // Optional fields are guarded by isNull, so an absent or JSON-null value
                        // leaves the previous Consts value in place instead of throwing.
                        if (!rstObject.isNull("userKind")) {// 用户类型
                            Consts.userKind = rstObject.getInt("userKind");
                        }

                        if (!rstObject.isNull("hospitalCodes")) {
                            // The server key is the plural "hospitalCodes", but its string is kept
                            // in Consts.hospitalCode and persisted under "hospitalCode".
                            Consts.hospitalCode = rstObject.getString("hospitalCodes");
                        }

                        if (!rstObject.isNull("hospitalId")) {
                            Consts.hospitalId = rstObject.getInt("hospitalId");
                        }

                        if (!rstObject.isNull("hospitalName")) {
                            Consts.hospitalName = rstObject
                                    .getString("hospitalName");
                        }

                        if (!rstObject.isNull("hospitalUrl")) {
                            Consts.hospitalUrl = rstObject.getString("hospitalUrl");
                        }

                        // token, userId, authenticationFlag and name are read without guards. If
                        // any is missing, the getter throws and the catch reports the parse-error
                        // text, while fields assigned above are already in Consts.
                        Consts.token = rstObject.getString("token");
                        Consts.userId = rstObject.getString("userId");
                        Consts.authenticationFlag = rstObject
                                .getInt("authenticationFlag");// 身份认证标识
                        // idPatientArchive is read only for a user whose flag is 1. For any other
                        // flag Consts.idPatientArchive keeps whatever it held. insert does not
                        // write this field, so it lives only in memory.
                        if (Consts.authenticationFlag == 1) {
                            if (!rstObject.isNull("idPatientArchive")) {
                                Consts.idPatientArchive = rstObject.getString("idPatientArchive");
                            }
                        }
                        Consts.realName = rstObject.getString("name");// 真实姓名
                        // The phone number comes from the caller's argument, not from the reply.
                        Consts.phone = mobile;//手机号
                        if (!rstObject.isNull("sex")) {
                            Consts.sex = rstObject.getInt("sex");
                        }

                        // Step target rule. If targetSteps is present it replaces MAX_STEP, and a
                        // resulting 0 becomes 7000. For example, targetSteps 9000 gives 9000 and
                        // targetSteps 0 gives 7000. An absent key with MAX_STEP already 5000 keeps
                        // 5000, and an absent key with MAX_STEP 0 gives 7000.
                        if (!rstObject.isNull("targetSteps")) {
                            Consts.MAX_STEP = rstObject.getInt("targetSteps");
                        }
                        if (Consts.MAX_STEP == 0) {
                            Consts.MAX_STEP = 7000;
                        }

                        // Order matters here. Consts is filled completely before insert writes it
                        // to preferences, and onSuccess(null) is called last, after the session
                        // has been saved and the gesture data cleared.
                        insert();
                        // Every successful, non-captcha login turns the gesture lock off and
                        // blanks its stored pattern in the separate "gesture" store.
                        clearGesturePswInfo();//清除本地手势密码设置
                        listener.onSuccess(null);
                    } else {
                        // On failure "result" is a plain string, so getString reads the server's
                        // message directly. If it were an object, getString would still return its
                        // text form.
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Network and HTTP failures never reach the JSON code. HandleVolleyError turns the
                // VolleyError into the message the listener receives.
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 注册
     *
     * @param mobile           手机号
     * @param password         密码
     * @param confirmPassword  二次密码
     * @param verificationCode 验证码
     */
    public void userRegister(final String mobile, String password,
                             String confirmPassword, String verificationCode) {
        // The mobile number is sent under the key "userId", together with both password entries
        // and the SMS code. The server is left to compare the two passwords.
        RequestParams params = new RequestParams();
        params.put("userId", mobile);
        params.put("password", password);
        params.put("confirmPassword", confirmPassword);
        params.put("verificationCode", verificationCode);

        String url = "http://health-api.example//healthy/user/user_addUser.action";
        RequestManager.post(url, "RegisterPassword", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject rstObject = object
                                        .getJSONObject("result");
                                // On success the mobile argument becomes Consts.userId, while
                                // Consts.phone is taken from the reply's "mobile" field and the
                                // token from "token".
                                Consts.userId = mobile;
                                Consts.token = rstObject.getString("token");
                                Consts.phone = rstObject.getString("mobile");
                                if (!rstObject.isNull("hospitalId")) {
                                    Consts.hospitalId = rstObject
                                            .getInt("hospitalId");
                                }
                                // A new account starts with flag 0. realName, sex, hospitalCode
                                // and the other Consts fields are not touched, so insert saves
                                // whatever values they already hold.
                                Consts.authenticationFlag = 0;
                                // The listener is notified before insert writes the new session to
                                // preferences; both run on the same callback.
                                listener.onSuccess(null);
                                insert();
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 绑定医院
     */
    public void bindHospital(int hospitalId) {
        // Binds the logged-in user to the hospital with this id, using the current session's
        // userId and token.
        RequestParams params = new RequestParams();
        // The id is put as an int, whereas some other methods convert numbers with String.valueOf
        // first; RequestParams accepts both forms here.
        params.put("id", hospitalId);// 医院Id
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/user2/user_updateHospital.action";
        RequestManager.post(url, "Login", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        // Each hospital field in the reply is optional. A missing one leaves the
                        // current Consts value, which insert then writes back unchanged. No other
                        // session fields change.
                        if (!rstObject.isNull("hospitalId")) {
                            Consts.hospitalId = rstObject.getInt("hospitalId");
                        }
                        if (!rstObject.isNull("hospitalName")) {
                            Consts.hospitalName = rstObject
                                    .getString("hospitalName");
                        }
                        if (!rstObject.isNull("hospitalUrl")) {
                            Consts.hospitalUrl = rstObject.getString("hospitalUrl");
                        }
                        insert();
                        listener.onSuccess(null);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 保存用户信息
     */
    public static void insert() {
        // Copies the in-memory session from Consts into the "user_info" store, one key per field.
        // replace reads exactly these keys back, so a field added here needs a matching read there
        // to survive a restart.
        PreferenceUtils pre = PreferenceUtils.getInstance("user_info");
        pre.setPrefString("userId", Consts.userId);
        pre.setPrefString("token", Consts.token);
        pre.setPrefString("phone", Consts.phone);
        pre.setPrefInt("authenticationFlag",
                Consts.authenticationFlag);
        pre.setPrefString("realName", Consts.realName);
        // sex, authenticationFlag, hospitalId and userKind are stored as ints, and the rest as
        // strings. replace uses the same getter type for each key.
        pre.setPrefInt("sex", Consts.sex);

        pre.setPrefString("hospitalCode",
                Consts.hospitalCode);
        pre.setPrefInt("hospitalId", Consts.hospitalId);
        pre.setPrefString("hospitalName",
                Consts.hospitalName);
        pre.setPrefString("hospitalUrl",
                Consts.hospitalUrl);
        pre.setPrefInt("userKind", Consts.userKind);

        // MAX_STEP is saved under "targetSteps", the same name login reads from the server reply.
        pre.setPrefInt("targetSteps",
                Consts.MAX_STEP);// 目标步数
    }

    /**
     * 清除本地手势密码数据
     */
    public static void clearGesturePswInfo(){
        // Uses the separate "gesture" store, so clearUserInfo, which empties only "user_info",
        // leaves the gesture settings alone.
        PreferenceUtils pre = PreferenceUtils.getInstance("gesture");
        pre.setPrefBoolean("isOpen",false);
        // The pattern is overwritten with an empty string rather than removed, and the lock flag
        // is set to false.
        pre.setPrefString("gesturePsw","");
    }

    /**
     * 提取用户信息
     *
     * @return true 已登录 false 未登录
     */
    public static boolean replace() {
        // Restores Consts from "user_info". Missing string keys give null, missing int keys give
        // 0, and a missing step target gives 7000.
        PreferenceUtils pre = PreferenceUtils.getInstance("user_info");
        Consts.userId = pre.getPrefString("userId", null);
        Consts.token = pre.getPrefString("token", null);
        Consts.phone = pre.getPrefString("phone", null);
        Consts.authenticationFlag = pre.getPrefInt(
                "authenticationFlag", 0);
        Consts.realName = pre.getPrefString("realName", null);
        Consts.sex = pre.getPrefInt("sex", 0);

        Consts.hospitalCode = pre.getPrefString(
                "hospitalCode", null);
        Consts.hospitalId = pre.getPrefInt("hospitalId", 0);
        Consts.hospitalName = pre.getPrefString(
                "hospitalName", null);
        Consts.hospitalUrl = pre.getPrefString(
                "hospitalUrl", null);
        Consts.userKind = pre.getPrefInt("userKind", 0);

        // Unlike login, there is no zero check here. A stored 0 stays 0, and only a missing key
        // yields 7000.
        Consts.MAX_STEP = pre.getPrefInt("targetSteps",
                7000);
        // Returns true only when both userId and token were found. For example, a store holding a
        // userId but no token gives false, and a fully cleared store gives false.
        return Consts.userId != null && Consts.token != null;
    }

    /**
     * 清空用户信息
     */
    public static void clearUserInfo() {
        // Empties the store, then calls replace so the Consts fields that replace covers drop back
        // to their defaults in memory. This is null, 0, or 7000 for the step target.
        PreferenceUtils pre = PreferenceUtils.getInstance("user_info");
        pre.clearPreference();
        replace();
    }

    /**
     * 获取验证码
     *
     * @param mobile   手机号
     * @param isReg    验证码类型
     * @param userType 用户类型，为0时不传
     */
    public void getSecurityCode(String mobile, int isReg, int userType) {
        // Requests an SMS code for the number. isReg is sent as the "type" string, and userId is
        // sent as it currently stands in Consts, which may still be null before login.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", String.valueOf(isReg));
        params.put("userId", Consts.userId);
        params.put("roleType", 1);// 写死1
        // A userType of 0 means none. The key is then omitted instead of sent as "0".
        if (userType != 0) {
            params.put("userType", String.valueOf(userType));
        }

        String url = "http://health-api.example//healthy/user/user_getPhoneCode.action";
        RequestManager.post(url, "RegisterSecurityCode", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject rstObject = object
                                        .getJSONObject("result");
                                // The "result" object is wrapped in an MUser and returned. Every
                                // listener call in this method is guarded by a null check, so it
                                // can run with no listener set.
                                MUser user = new MUser(rstObject);
                                if (listener != null) {
                                    listener.onSuccess(user);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(object.getString("result"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError("解析出错");
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        if (listener != null) {
                            listener.onError(HandleVolleyError.handlerError(error));
                        }
                    }
                });
    }

    /**
     * 验证短信验证码，暂未实现
     */
    public void checkSecurityCode(String mobile, String verificationCode) {
    }


    /**
     * 身份认证
     */
    public void authentication(String realname, String password,
                               String idCardOrPassportCode, final String hospitalCode, int hospitalId) {
        // Submits the real name and ID or passport number with the current session and the chosen
        // hospital. hospitalId goes as a string while hospitalCode is passed through as given.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("realname", realname);
        params.put("idCard", idCardOrPassportCode);
        params.put("token", Consts.token);
        params.put("hospitalCode", hospitalCode);//医院代码
        params.put("hospitalId", String.valueOf(hospitalId));

        String url = "http://health-api.example//healthy/user2/user_authentication.action";

        RequestManager.post(url, "CompletePersonalInfo", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject rstObject = object
                                        .getJSONObject("result");
                                // LoginUnuseHandle.isLoginUser receives the result object and the
                                // listener, and the code inside runs only when it returns true.
                                // Many methods below use the same gate before building their
                                // result.
                                if (LoginUnuseHandle.isLoginUser(rstObject,
                                        listener)) {
                                    // The reply's optional "message" is passed to onSuccess as a
                                    // String, or null when absent. This happens before Consts is
                                    // updated and saved.
                                    String smsCode = null;
                                    if (!rstObject.isNull("message")) {
                                        smsCode = rstObject.getString("message");
                                    }
                                    listener.onSuccess(smsCode);
                                    // The flag is set to 1 locally. The hospitalCode the caller
                                    // sent is kept rather than one from the reply, and realName
                                    // and sex change only if the reply has them.
                                    Consts.authenticationFlag = 1;
                                    if (!rstObject.isNull("realname")) {
                                        Consts.realName = rstObject
                                                .getString("realname");
                                    }
                                    Consts.hospitalCode = hospitalCode;
                                    if (!rstObject.isNull("sex")) {
                                        Consts.sex = rstObject.getInt("sex");
                                    }
                                    insert();
                                }
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        if (listener != null) {
                            listener.onError(HandleVolleyError
                                    .handlerError(error));
                        }
                    }
                });
    }

    /**
     * 意见反馈
     */
    public void submitSuggestion(String feedbackContent, String bLType) {
        // Sends feedback text and its type. userId and token are added as a pair only when a user
        // id is known, so feedback can also be posted before login.
        RequestParams params = new RequestParams();
        params.put("feedbackContent", feedbackContent);
        params.put("type", bLType);
        if (Consts.userId != null) {
            params.put("userId", Consts.userId);
            params.put("token", Consts.token);
        }

        String url = "http://health-api.example//healthy/feedback/feedback_doFeedback.action";
        RequestManager.post(url, "Suggestion", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                listener.onSuccess(null);
                            } else {
                                listener.onError(object
                                        .getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError
                                .handlerError(error));
                    }
                });
    }

    /**
     * 意见反馈 (新)
     */
    public void submitSuggestionNew(int typeId, String typeName, String tjdate, String sqrName,
                                    String sfz, int addr, String feedbackContent) {
        // Same flow as submitSuggestion but with a structured form. typeId and addr are put as
        // ints, the rest as strings, under the server's keys year, name and idCard.
        RequestParams params = new RequestParams();
        params.put("typeId", typeId);//问题分类ID
        params.put("type", typeName);
        params.put("year", tjdate);
        params.put("name", sqrName);
        params.put("idCard", sfz);
        params.put("addr", addr);//体检地址
        params.put("feedbackContent", feedbackContent);
        // As in submitSuggestion, session fields are sent only when Consts.userId is non-null; a
        // null token alone does not stop them being added.
        if (Consts.userId != null) {
            params.put("userId", Consts.userId);
            params.put("token", Consts.token);
        }

        String url = "http://health-api.example//healthy/feedback/feedback_doFeedbackNew.action";
        RequestManager.post(url, "Suggestion", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                listener.onSuccess(null);
                            } else {
                                listener.onError(object
                                        .getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError
                                .handlerError(error));
                    }
                });
    }

    /**
     * 根据用户Id获取客户信息
     */
    public void getUserInfoById(String userId) {
        // Fetches any user's details by id using the current token, and hands an MUser built from
        // "result" to the shared listener. The overload below does the same with a caller-supplied
        // listener.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/user/user_getUserInfoById.action";
        RequestManager.post(url, "PersonalInfo", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject resultObject = object
                                        .getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(resultObject,
                                        listener)) {
                                    MUser user = new MUser(resultObject);
                                    listener.onSuccess(user);
                                }
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 注销账号
     */
    public void cancellationAccount() {
        // Asks the server to close the current account and reports only success or the error text.
        // Local session data and preferences are left as they are; clearUserInfo is what empties
        // them.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/user2/user_logoff.action";
        RequestManager.post(url, "cancellationAccount", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                listener.onSuccess(null);
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 根据用户Id获取客户信息
     */
    public void getUserInfoById(String userId, final OnResultListener listener) {
        // The listener parameter shadows the field, so this request's callbacks go to the caller's
        // listener and the shared one is neither used nor changed.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/user/user_getUserInfoById.action";
        RequestManager.post(url, "PersonalInfo", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject resultObject = object
                                        .getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(resultObject,
                                        listener)) {
                                    MUser user = new MUser(resultObject);
                                    listener.onSuccess(user);
                                }
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 获取消息
     */
    public void getMessage(int page, int limit) {
        // Paged news list with no user id or token. page and limit are sent as strings, for
        // example page 1 and limit 20 as "1" and "20".
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));

        String url = "http://health-api.example//healthy/news/news_getAllNews.action";
        RequestManager.post(url, "Message", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONArray array = object
                                        .getJSONObject("result").getJSONArray(
                                                "rows");
                                // Each row of result.rows becomes an MNews in server order. An
                                // empty rows array yields an empty list, not an error.
                                int size = array.length();
                                List<MNews> list = new ArrayList<MNews>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    MNews news = new MNews(obj);
                                    list.add(news);
                                }
                                listener.onSuccess(list);
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 设置邮寄地址
     */
    public void submitPersonalInfo(String postalAddress, String postCode,
                                   final String name) {
        // Sets the postal address, post code and name for the current user. The name is sent under
        // the key "username".
        RequestParams params = new RequestParams();
        params.put("postalAddress", postalAddress);
        params.put("postCode", postCode);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("username", name);

        String url = "http://health-api.example//healthy/user/user_setPostalAddress.action";
        RequestManager.post(url, "PersonalInfo", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject resultObject = object
                                        .getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(resultObject,
                                        listener)) {
                                    // Consts.realName is updated and persisted only after the
                                    // listener has been told of success, and only when the
                                    // isLoginUser gate passed.
                                    listener.onSuccess(null);
                                    Consts.realName = name;
                                    insert();
                                }
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 更改手机号
     */
    public void changeMobile(String newMobile, String verificationCode) {
        // Changes the account's phone number using an SMS code and the current userId. No token is
        // sent, and Consts.phone and the stored preferences are left as they were.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("newMobile", newMobile);
        params.put("verificationCode", verificationCode);// 验证码

        String url = "http://health-api.example//healthy/user/user_changeMobile.action";
        RequestManager.post(url, "RegisterSecurityCode", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                listener.onSuccess(null);
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 推送消息请求，返回结果只打印日志
     */
    public void pushMsg() {

        // Sends the current userId and token. The raw reply is only logged with tag "json" and
        // errors are ignored, so no listener is ever called for this request.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/user2/user_pushMsg.action";
        RequestManager.post(url, "CompletePersonalInfo", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        Log.e("json", result);
                    }

                    @Override
                    public void requestError(VolleyError error) {
                    }
                });
    }

    /**
     * 获取未读消息并保存到本地
     */
    public void getUnreaderMessage(String url2, int bLType) {
        // Fetches unread messages of type bLType, sent as a string, for the current session. Each
        // message is saved to the local message database and the full list is returned.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("type", String.valueOf(bLType));
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/push/getUnreaderMessage.action";
        RequestManager.post(url, "Message", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject resultObject = object
                                        .getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(resultObject,
                                        listener)) {
                                    JSONArray rows = resultObject
                                            .getJSONArray("rows");
                                    List<MMessage> list = new ArrayList<MMessage>();
                                    // One MessageHelper, built on the application context, inserts
                                    // each message in row order as it is parsed. If a later row
                                    // fails, the earlier rows remain stored and the listener
                                    // receives the parse-error message instead of a list.
                                    MessageHelper helper = new MessageHelper(App.getContext());
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject obj = rows.getJSONObject(i);
                                        MMessage message = new MMessage(
                                                obj);
                                        list.add(message);
                                        helper.insert(message);
                                    }
                                    listener.onSuccess(list);
                                }
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 获取会员等级列表
     */
    public void getMemberGradeList(
            final OnResultListener listener) {
        // Uses the post overload that takes no params, so nothing identifies the user. Rows become
        // MemberGrade objects through JSONUtils.toJSONArray, which returns a List of Object the
        // caller has to cast.
        String url = "http://health-api.example//healthy/consult/consult_getMemberGradeList.action";
        RequestManager.post(url, "PayMember", new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        // The enclosing catch covers any Exception, so a conversion failure inside
                        // JSONUtils is reported the same way as a malformed reply.
                        List<Object> list = JSONUtils.toJSONArray(rstObject.getJSONArray("rows"), MemberGrade.class);
                        listener.onSuccess(list);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 根据手机号获取验证码图片
     */
    public void getAuthenticodeById(String mobile, final OnResultListener listener) {
        // Fetches a fresh captcha image URL for a mobile number. It reads the same
        // "authenticodeUrl" field that login returns when it demands a captcha, and passes it on
        // as a String.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        String url = "http://health-api.example//healthy/user/getAuthenticodeById.action";
        RequestManager.post(url, "Login", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject resultObject = object
                                        .getJSONObject("result");
                                // authenticodeUrl is required here. A reply without it throws and
                                // the caller gets the parse-error message instead of a path.
                                String path = resultObject.getString("authenticodeUrl");
                                listener.onSuccess(path);
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 获取版本更新信息
     */
    public void getLatestVersionUrl() {
        // Posts an empty parameter set and returns the whole result object re-serialised with
        // toString, so the caller parses the version fields itself.
        String url = "http://health-api.example//healthy/version/version_getLastestVersion.action";
        RequestManager.post(url, "LatestVersion", new RequestParams(), new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        listener.onSuccess(rstObject.toString());
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 获取医院信息
     */
    public void getHospitalInfo(final OnResultListener listener) {
        // Builds a three-level tree from result.rows. Each row is an MCity whose "list" holds
        // Country entries, each with its own "list" of Hospital objects. For example, rows
        // [{name:A, list:[{name:B, list:[h1,h2]}]}] give one city A with one country B holding two
        // hospitals.
        String url = "http://health-api.example//healthy/area/getHospitalInfo.action";
        RequestManager.post(url, "", new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONArray rows = object.getJSONObject("result").getJSONArray("rows");
                        List<MCity> list = new ArrayList<MCity>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject jsonObject = rows.getJSONObject(i);
                            // city.list and country.list are appended to directly, so this code
                            // relies on MCity and Country creating those lists when constructed.
                            MCity city = new MCity();
                            city.name = jsonObject.getString("name");
                            JSONArray array2 = jsonObject.getJSONArray("list");
                            for (int j = 0; j < array2.length(); j++) {
                                JSONObject jsonObject2 = array2.getJSONObject(j);
                                Country country = new Country();
                                country.name = jsonObject2.getString("name");
                                // Each country is attached to its city before its hospitals are
                                // parsed. Any failure deeper in the tree abandons the whole result
                                // and reports only the parse-error message.
                                city.list.add(country);
                                JSONArray array3 = jsonObject2.getJSONArray("list");
                                for (int k = 0; k < array3.length(); k++) {
                                    JSONObject jsonObjectK = array3.getJSONObject(k);
                                    Hospital hospital = new Hospital(jsonObjectK);
                                    country.list.add(hospital);
                                }
                            }
                            list.add(city);
                        }
                        listener.onSuccess(list);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 上传申诉
     */
    public void uploadAddAppeal(String content, String path, String hospitalCode,
                                String hospitalId, final OnResultListener listener) {
        // Sends an appeal with the current session, text, hospital data, and the file at path
        // attached under the key "file". hospitalId arrives here already as a string.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("file", new File(path));
        params.put("content", content);
        params.put("hospitalCode", hospitalCode);
        params.put("hospitalId", hospitalId);

        String url = "http://health-api.example//healthy/user/user_addAppeal.action";
        RequestManager.post(url, "AddAppeal", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        // Success is reported with null once the isLoginUser gate passes; nothing
                        // else from the reply is read.
                        if (LoginUnuseHandle.isLoginUser(rstObject, listener)) {
                            listener.onSuccess(null);
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 获取意见反馈类型
     */
    public void getFeedbackType(final OnResultListener listener) {
        // Each row becomes an MSimpleModel with only its name set from "type". A row without a
        // type still adds an entry with an unset name, so list positions match the server's rows.
        String url = "http://health-api.example//healthy/feedback/feedback_getFeedbackType.action";
        RequestManager.post(url, "Suggestion", new RequestParams(), new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONArray rows = object.getJSONObject("result").getJSONArray("rows");
                        List<MSimpleModel> list = new ArrayList<MSimpleModel>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject jsonObject = rows.getJSONObject(i);
                            MSimpleModel model = new MSimpleModel();
                            if (!jsonObject.isNull("type")) {
                                model.name = jsonObject.getString("type");
                            }
                            list.add(model);
                        }
                        listener.onSuccess(list);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 获取意见反馈类型(新)
     */
    public void getFeedbackTypeNew(final OnResultListener listener) {
        String url = "http://health-api.example//healthy/feedback/feedback_getFeedbackTypeNew.action";
        // Same request shape as getFeedbackType, but a different action. The types are read from
        // the "types" array instead of "rows".
        RequestManager.post(url, "Suggestion", new RequestParams(), new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONArray rows = object.getJSONObject("result").getJSONArray("types");
                        List<MSimpleModel> list = new ArrayList<MSimpleModel>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject jsonObject = rows.getJSONObject(i);
                            MSimpleModel model = new MSimpleModel();
                            // id and name are both set only when "type" is present. A row with an
                            // id but no type is added with default values for both.
                            if (!jsonObject.isNull("type")) {
                                model.id = jsonObject.getInt("id");
                                model.name = jsonObject.getString("type");
                            }
                            list.add(model);
                        }
                        listener.onSuccess(list);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 获取体检地址
     */
    public void getExamAddr(final OnResultListener listener) {
        // Lists examination addresses as MBindHospital objects built from result.rows by
        // JSONUtils.
        String url = "http://health-api.example//healthy/user/user_getExamAddr.action";
        RequestManager.post(url, "", new RequestParams(), new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        JSONArray rows = rstObject.getJSONArray("rows");
                        // The inner try catches conversion failures separately from JSON errors,
                        // but both paths report the same parse-error message.
                        try {
                            List<Object> list = JSONUtils.toJSONArray(rows, MBindHospital.class);
                            listener.onSuccess(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 意见反馈列表
     */
    public void getSuggestionList(int page, final OnResultListener listener) {
        // Feedback list for the current user, ten items per page. page is passed through as given
        // and sent as an int.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("page", page);
        params.put("limit", 10);

        String url = "http://health-api.example//healthy/feedback/feedback_getFeedbackList.action";
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(rstObject, listener)) {
                            JSONArray rows = rstObject.getJSONArray("rows");
                            try {
                                List<Object> list = JSONUtils.toJSONArray(rows, MSuggestion.class);
                                listener.onSuccess(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError("解析出错");
                            }
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 意见反馈详情
     */
    public void getSuggestionDetail(String id, final OnResultListener listener) {
        // Only the id is sent, with no user id or token.
        RequestParams params = new RequestParams();
        params.put("id", id);
        String url = "http://health-api.example//healthy/feedback/feedback_getFeedbackInfo.action";
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The whole reply, not its result object, goes to isLoginUser, and there is no
                    // "success" check. When the gate returns false, "result" is read as an error
                    // string for onError.
                    if (LoginUnuseHandle.isLoginUser(object, listener)) {
                        // JSONUtils.toObject maps "result" onto an MSuggestion, and the cast
                        // matches the class passed in.
                        MSuggestion suggestion = (MSuggestion) JSONUtils.toObject(object.getJSONObject("result"), MSuggestion.class);
                        listener.onSuccess(suggestion);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 分享路径
     */
    public void getShareUrl(String id, final OnResultListener listener) {
        // Returns the "path" string the server gives for sharing the record with this id, checked
        // with the current session.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/user/user_getAppointmentInfoHtml.action";
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(rstObject, listener)) {
                            String path = rstObject.getString("path");
                            listener.onSuccess(path);
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 获取套餐列表
     *
     * @param listener 套餐列表
     */
    public void getPackageList(final OnResultListener listener) {

        // Returns the store-fee packages for the current user, parsed as MemberGrade, the same
        // type getMemberGradeList uses.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/storeFee/storeFee_getStoreFee.action";
        RequestManager.post(url, "VipPayMember", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(rstObject, listener)) {
                            List<Object> list = JSONUtils.toJSONArray(rstObject.getJSONArray("rows"), MemberGrade.class);
                            listener.onSuccess(list);
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 生成支付宝订单信息
     *
     * @param id       套餐Id
     * @param month    周期
     * @param price    价格
     * @param listener 签名字符串
     */
    public void payAlipStoreFee(String id, String month, String price, final OnResultListener listener) {
        // id, month and price are sent as the caller's strings, unchanged. The reply's orderInfo
        // string is passed to onSuccess as is.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("id", id);
        params.put("month", month);
        params.put("price", price);

        String url = "http://health-api.example//healthy/storeFee/storeFee_payStoreFee.action";
        RequestManager.post(url, "VipPayMember", params, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(rstObject, listener)) {
                            String info = rstObject.getString("orderInfo");
                            listener.onSuccess(info);
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });

    }

    /**
     * 生成微信付款单
     *
     * @param id       套餐Id
     * @param month    周期
     * @param price    价格
     * @param listener 付款单map
     */
    public void payWeixinStoreFee(String id, String month, String price,
                                  final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("id", id);
        params.put("month", month);
        params.put("price", price);

        String url = "http://health-api.example//healthy/storeFee/storeFee_payStoreFeeByWX.action";
        RequestManager.post(url, "VipPayMember", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(rstObject, listener)) {
                            // Copies the seven fields of parameterMap into a String map under the
                            // same keys. If any one is missing, getString throws and the caller
                            // gets the parse-error message, so the map either has all seven
                            // entries or is not delivered.
                            JSONObject payMap = rstObject.getJSONObject("parameterMap");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("appid", payMap.getString("appid"));
                            map.put("noncestr", payMap.getString("noncestr"));
                            map.put("package", payMap.getString("package"));
                            map.put("partnerid", payMap.getString("partnerid"));
                            map.put("prepayid", payMap.getString("prepayid"));
                            map.put("sign", payMap.getString("sign"));
                            map.put("timestamp", payMap.getString("timestamp"));
                            listener.onSuccess(map);
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 获取健康卡购买status
     *
     * @param listener 获取健康卡购买情况map
     */
    public void getStoreFeeStatus(final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/storeFee/storeFee_getStoreFeeStatus.action";
        RequestManager.post(url, "VipPayMember", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                JSONObject rstObject = object
                                        .getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(rstObject,
                                        listener)) {
                                    // flag is required and deadline is optional. A missing
                                    // deadline becomes an empty string, so the delivered map
                                    // always has both keys. For example, a reply with flag 1 and
                                    // no deadline gives {flag:1, deadline:""}.
                                    int flag = rstObject.getInt("flag");
                                    String deadline = "";
                                    if (!rstObject.isNull("deadline")) {
                                        deadline = rstObject.getString("deadline");
                                    }
                                    // Values are boxed into a String-to-Object map: flag as an
                                    // Integer and deadline as a String. Callers cast each value
                                    // accordingly.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("flag", flag);
                                    map.put("deadline", deadline);
                                    listener.onSuccess(map);
                                }
                            } else {
                                listener.onError(object.getString("result"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 获取健康卡购买历史
     *
     * @param listener 健康卡购买历史
     */
    public void getStoreFeeList(final OnResultListener listener) {
        // Purchase history for the current user. Rows become MPayRecord objects through JSONUtils
        // after the isLoginUser gate.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        String url = "http://health-api.example//healthy/storeFee/storeFee_getStoreFeeList.action";
        RequestManager.post(url, "PayMemberRecord", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject rstObject = object
                                .getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(rstObject,
                                listener)) {
                            List<Object> list = JSONUtils.toJSONArray(rstObject.getJSONArray("rows"), MPayRecord.class);
                            listener.onSuccess(list);
                        }
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }

    /**
     * 更新体检报告信息
     */
    public void updateUserReport(final OnResultListener listener) {
        // Asks the server to refresh the current user's report data with userId and token only.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        String url = "http://health-api.example//healthy/exam2/exam_updateRefInfo.action";
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The reply's result is not read. On success the listener always receives
                        // a new empty list, so callers can treat this like the other
                        // list-returning calls.
                        List<Object> list = new ArrayList<Object>();
                        listener.onSuccess(list);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }
        });
    }
}
