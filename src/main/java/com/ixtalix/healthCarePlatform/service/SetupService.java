/*
 * Wraps the health platform's settings, step-goal and medication endpoints as asynchronous form
 * posts, turning each JSON reply into either a success value or an error string for an
 * OnResultListener. Every method builds RequestParams, most of them adding the shared
 * Consts.userId and Consts.token, and hands them to RequestManager.post with an anonymous
 * RequestListener. Each success callback takes the same path: parse the body, test the boolean
 * "success", then either unpack "result" into a map, list or null for onSuccess, or pass the
 * "result" text to onError. Methods without a listener parameter report to the field set by
 * setResultListener, so that setter has to run before them. JSON failures become one fixed
 * parse-error message, and transport failures go through HandleVolleyError everywhere except
 * getDoseUnit.
 */
package com.ixtalix.healthCarePlatform.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.utils.JSONUtils;
import com.ixtalix.healthCarePlatform.commontools.volley.HandleVolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestListener;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestParams;
import com.ixtalix.healthCarePlatform.model.MMedicationNew;
import com.ixtalix.healthCarePlatform.model.MMedicationNewHistory;
import com.ixtalix.healthCarePlatform.model.MMedicationNewHistorySub;
import com.ixtalix.healthCarePlatform.model.MMedicationNewToday;
import com.ixtalix.healthCarePlatform.model.MMedicationNewTodaySub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupService {

    /**
     * Receiver for every method that takes no listener of its own. The anonymous callbacks read
     * this field when the reply arrives, not when the request is sent, so replacing it while a
     * request is pending delivers that reply to the new listener instead.
     */
    private OnResultListener listener;

    /**
     * Has to be called before setMessageFlag, checkUpdate, checkHomeDoctor, setPushMsgStatus, the
     * two target-step methods and every medication method except getDoseUnit, because those report
     * only through the field.
     */
    public void setResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    /**
     * 消息免扰
     */
    public void setMessageFlag(String userId, int flag, int type) {
        // Unlike most methods here, the userId comes from the caller while the token still comes
        // from Consts; flag and type are sent as decimal strings, so flag 0 and type 3 are posted
        // as "0" and "3".
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("flag", String.valueOf(flag));
        // Consts.token is read while the request is being built, so changing the token after this
        // call has no effect on the request already sent.
        params.put("token", Consts.token);
        params.put("type", String.valueOf(type));

        // setPushMsgStatus posts to this same action; there type is fixed at "1" and the isNotice
        // fields are added, while here the caller chooses type and sends only the flag.
        RequestManager
                .post("http://api.example//healthy/user/user_setMessageFlag.action",
                        "Setup", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // On success the "result" must be a JSON object, because getJSONObject
                            // throws otherwise and the reply then ends in the parse-error message
                            // rather than onSuccess.
                            if (obj.getBoolean("success")) {
                                // onSuccess(null) is sent only when LoginUnuseHandle.isLoginUser
                                // accepts the result; when it returns false this callback sends
                                // nothing further itself, having handed the listener to that
                                // check.
                                if (LoginUnuseHandle.isLoginUser(obj.getJSONObject("result"), listener)) {
                                    listener.onSuccess(null);
                                }
                            } else {
                                // A false "success" carries the server's message as a string in
                                // "result", which is forwarded to onError unchanged.
                                listener.onError(obj.getString("result"));
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, a missing "success" key or a value of the
                            // wrong type all land here, and the caller gets the fixed parse-error
                            // text instead of any server message.
                            listener.onError("解析出错");
                            e.printStackTrace();
                        }
                    }

                    // Transport failures are turned into a message by HandleVolleyError, so
                    // callers see one onError path for both server-side and network errors.
                    public void requestError(com.android.volley.VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }

                    ;
                });
    }

    /**
     * Sends only the version code and a fixed type of 2, with no userId or token, so the result
     * does not depend on anything stored in Consts.
     */
    public void checkUpdate(String versionCode) {
        RequestParams params = new RequestParams();
        params.put("versionCode", versionCode);
        params.put("type", String.valueOf(2));

        RequestManager
                .post("http://api.example//healthy/version/version_checkUpdate.action",
                        "Setup", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                // There is no isLoginUser check on this path; the map is built
                                // straight from the result object.
                                Map<String, String> map = new HashMap<String, String>();

                                JSONObject result = obj.getJSONObject("result");
                                // Both apkUrl and updateMessage are required: if either is absent
                                // getString throws, the whole reply becomes the parse-error
                                // message and no partial map is delivered.
                                map.put("apkUrl", result.getString("apkUrl"));
                                map.put("updateMessage", result.getString("updateMessage"));
                                listener.onSuccess(map);
                            } else {
                                listener.onError(obj.getString("result"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }

                    }

                    public void requestError(com.android.volley.VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }

                    ;
                });
    }

    /**
     * 检测家庭医生弹窗
     */
    public void checkHomeDoctor() {
        // Posts with an empty parameter set, not even the token.
        RequestParams params = new RequestParams();

        RequestManager.post("http://api.example//healthy/news/news_getPopupNews.action",
                "Setup", params, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        Map<String, Object> map = new HashMap<String, Object>();

                        JSONObject result = obj.getJSONObject("result");
                        // Each of the three keys is optional: absent or null keys are skipped, so
                        // a result of {"status":1} yields a map holding only status, and an empty
                        // result yields an empty map that still goes to onSuccess. status and
                        // newsId are stored as Integer, path as String.
                        if (!result.isNull("status")) {
                            map.put("status", result.getInt("status"));
                        }
                        if (!result.isNull("path")) {
                            map.put("path", result.getString("path"));
                        }
                        if (!result.isNull("newsId")) {
                            map.put("newsId", result.getInt("newsId"));
                        }
                        listener.onSuccess(map);
                    } else {
                        listener.onError(obj.getString("result"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }

            }

            public void requestError(com.android.volley.VolleyError error) {
                listener.onError(HandleVolleyError.handlerError(error));
            }

            ;
        });
    }

    /**
     * The listener argument shadows the field, so the callbacks below report to the caller's
     * listener and this call works without setResultListener.
     */
    public void getMessageFlag(final OnResultListener listener) {
        RequestParams params = new RequestParams();
        // Both userId and token come from Consts here, so the caller supplies no identity of its
        // own.
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager
                .post("http://api.example//healthy/user/user_getSetFlagInfo.action",
                        "Setup", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONObject result = obj.getJSONObject("result");
                                // All three flags are read with getInt and are mandatory; a
                                // missing or non-numeric one sends the parse-error message and
                                // none of the others are delivered. There is no isLoginUser check
                                // on this path.
                                Map<String, Integer> map = new HashMap<String, Integer>();
                                map.put("receiveMessageFlag", result.getInt("receiveMessageFlag"));
                                map.put("followUpMessageFlag", result.getInt("followUpMessageFlag"));
                                map.put("motionMonitorFlag", result.getInt("motionMonitorFlag"));
                                listener.onSuccess(map);
                            } else {
                                listener.onError(obj.getString("result"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }

                    }

                    public void requestError(com.android.volley.VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }

                    ;
                });
    }

    /**
     * Posts to the same action as getMessageFlag with the same parameters but reads a different
     * set of keys from the reply, as strings, and reports to the listener argument rather than the
     * field.
     */
    public void getPushMsgStatus(final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager
                .post("http://api.example//healthy/user/user_getSetFlagInfo.action",
                        "Setup", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONObject result = obj.getJSONObject("result");
                                // Keys are renamed for the caller: messageFlag becomes msgPush,
                                // isNotice becomes stepPush, isNotice2 becomes healthyPush and
                                // isNotice3 becomes medicationPush. Any of the four missing ends
                                // the reply in the parse-error message.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("msgPush", result.getString("messageFlag"));
                                map.put("stepPush", result.getString("isNotice"));
                                map.put("healthyPush", result.getString("isNotice2"));
                                map.put("medicationPush", result.getString("isNotice3"));
                                listener.onSuccess(map);
                            } else {
                                listener.onError(obj.getString("result"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }

                    }

                    public void requestError(com.android.volley.VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }

                    ;
                });

    }

    /**
     * The four arguments follow the same order as the keys getPushMsgStatus delivers, flag pairing
     * with msgPush, isNotice with stepPush, isNotice2 with healthyPush and isNotice3 with
     * medicationPush, so that map's values can be passed back here position by position.
     */
    public void setPushMsgStatus(String flag, String isNotice, String isNotice2, String isNotice3) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("flag", flag);
        params.put("isNotice", isNotice);
        params.put("isNotice2", isNotice2);
        params.put("isNotice3", isNotice3);
        // type is fixed at "1" here, whereas setMessageFlag lets the caller choose it for the same
        // action.
        params.put("type", "1");
        RequestManager
                .post("http://api.example//healthy/user/user_setMessageFlag.action",
                        "Setup", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                if (LoginUnuseHandle.isLoginUser(obj.getJSONObject("result"), listener)) {
                                    listener.onSuccess(null);
                                }
                            } else {
                                listener.onError(obj.getString("result"));
                            }

                        } catch (JSONException e) {
                            listener.onError("解析出错");
                            e.printStackTrace();
                        }

                    }

                    public void requestError(com.android.volley.VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }

                    ;
                });
    }

    /**
     * Reports to its own listener argument and uses the tag "ChangePassword" instead of "Setup";
     * the current and new password are posted with the shared userId and token.
     */
    public void ChangePassword(String password, String newPassword, String confirmPassword, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("password", password);
        params.put("newPassword", newPassword);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager
                .post("http://api.example//healthy/user/user_changePassword.action",
                        "ChangePassword", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                // Success needs both "success" true and a "result" whose string
                                // value equals "true"; any other result, such as "false", gives
                                // the fixed modification-failed message rather than the server's
                                // text.
                                if (("true").equals(obj.getString("result"))) {
                                    listener.onSuccess(null);
                                } else {
                                    listener.onError("修改失败");
                                }
                            } else {
                                listener.onError(obj.getString("result"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }

                    }

                    public void requestError(com.android.volley.VolleyError error) {
                        listener.onError(HandleVolleyError.handlerError(error));
                    }

                    ;
                });
    }

    /**
     * 修改目标步数
     */
    public void updateTargetSteps(String targetSteps, String height, String weight, String isNotice) {
        // The four values are posted as the given strings under the same names getTargetSteps
        // returns, so a map from getTargetSteps can be edited and fed back here; note the argument
        // order is targetSteps, height, weight, isNotice.
        RequestParams params = new RequestParams();
        params.put("targetSteps", targetSteps);
        params.put("height", height);
        params.put("isNotice", isNotice);
        params.put("weight", weight);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        // The tag "StepSetup" is shared with getTargetSteps.
        RequestManager.post("http://api.example//healthy/physicalSign/physicalSign_updateTargetSteps.action",
                "StepSetup", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                // Like the other write calls, success is reported as
                                // onSuccess(null) and only when isLoginUser accepts the result
                                // object.
                                if (LoginUnuseHandle.isLoginUser(obj.getJSONObject("result"), listener)) {
                                    listener.onSuccess(null);
                                }

                            } else {
                                listener.onError(obj.getString("result"));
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
     * 获取目标值
     */
    public void getTargetSteps() {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post("http://api.example//healthy/physicalSign/physicalSign_getTargetSteps.action",
                "StepSetup", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            JSONObject result;
                            if (obj.getBoolean("success")) {
                                result = obj.getJSONObject("result");
                                // Returning here when isLoginUser rejects the result skips the map
                                // entirely; this callback then sends neither onSuccess nor
                                // onError.
                                if (!LoginUnuseHandle.isLoginUser(result, listener)) return;

                                // All four keys are required and read as strings; a single missing
                                // key turns the whole reply into the parse-error message.
                                Map<String, String> targetMap = new HashMap<String, String>();
                                targetMap.put("height", result.getString("height"));
                                targetMap.put("isNotice", result.getString("isNotice"));
                                targetMap.put("targetSteps", result.getString("targetSteps"));
                                targetMap.put("weight", result.getString("weight"));
                                listener.onSuccess(targetMap);
                            } else {
                                listener.onError(obj.getString("result"));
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
     * 添加用药记录
     */
    public void updateMedication(String beforeAfterBreakfast, String beforeAfterDinner,
                                 String beforeAfterLunch, String breakfast, String dinner,
                                 String endDate, String lunch, String medicine, String sleep,
                                 String startDate, String type, String breakfastDose,
                                 String breakfastInterval, String lunchDose, String lunchInterval,
                                 String dinnerDose, String dinnerInterval, String sleepDose, String sleepInterval) {
        // All nineteen arguments are Strings posted under matching names, so the compiler cannot
        // catch a swapped position. The first eleven run in alphabetical order, which puts
        // beforeAfterDinner ahead of beforeAfterLunch and dinner ahead of lunch, while the dose
        // and interval pairs that follow run in meal order from breakfast to sleep.
        RequestParams params = new RequestParams();
        params.put("beforeAfterBreakfast", beforeAfterBreakfast);
        params.put("beforeAfterDinner", beforeAfterDinner);
        params.put("beforeAfterLunch", beforeAfterLunch);
        params.put("breakfast", breakfast);
        params.put("dinner", dinner);
        params.put("endDate", endDate);
        params.put("lunch", lunch);
        params.put("medicine", medicine);
        params.put("sleep", sleep);
        params.put("startDate", startDate);
        params.put("type", type);
        params.put("breakfastDose", breakfastDose);
        params.put("breakfastInterval", breakfastInterval);
        params.put("lunchDose", lunchDose);
        params.put("lunchInterval", lunchInterval);
        params.put("dinnerDose", dinnerDose);
        params.put("dinnerInterval", dinnerInterval);
        params.put("sleepDose", sleepDose);
        params.put("sleepInterval", sleepInterval);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        // The tag "MedicationNewAdd" is used only by this method.
        RequestManager.post("http://api.example//healthy/physicalSign/physicalSign_addMedicineRecord.action",
                "MedicationNewAdd", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                if (LoginUnuseHandle.isLoginUser(obj.getJSONObject("result"), listener)) {
                                    listener.onSuccess(null);
                                }
                            } else {
                                listener.onError(obj.getString("result"));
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
     * 获取用药记录
     */
    public void getMedicationList() {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager.post("http://api.example//healthy/physicalSign/physicalSign_getMedicineRecordList.action",
                "MedicationNewSetting", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONObject result = obj.getJSONObject("result");
                                // A rejected login check returns without any callback, as in
                                // getTargetSteps.
                                if (!LoginUnuseHandle.isLoginUser(result, listener)) return;

                                // JSONUtils.toJSONArray turns each element of "rows" into an
                                // MMedicationNew but returns List<Object>, so callers must cast
                                // the elements; the list is wrapped in a map under the key "list"
                                // rather than passed bare.
                                List<Object> list = JSONUtils.toJSONArray(result.getJSONArray("rows"), MMedicationNew.class);
                                Map<String, List<Object>> map = new HashMap<String, List<Object>>();
                                map.put("list", list);
                                listener.onSuccess(map);
                            } else {
                                listener.onError(obj.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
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
     * 删除用药记录
     */
    public void deleteMedication(String id) {
        // The id is posted as given; the tag "MedicationNewSetting" is shared with
        // getMedicationList.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager
                .post("http://api.example//healthy/physicalSign/physicalSign_deleteMedicineRecord.action",
                        "MedicationNewSetting", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                if (LoginUnuseHandle.isLoginUser(obj.getJSONObject("result"), listener)) {
                                    listener.onSuccess(null);
                                }
                            } else {
                                listener.onError(obj.getString("result"));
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
     * 获取服药历史
     */
    public void getMedicationHistory(String year, String month, int page, int limit) {
        RequestParams params = new RequestParams();
        params.put("year", year);
        params.put("month", month);
        // page and limit are handed to RequestParams as int values rather than converted with
        // String.valueOf as setMessageFlag does.
        params.put("page", page);
        params.put("limit", limit);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager.post("http://api.example//healthy/physicalSign/physicalSign_getMedicineHistoryByDate.action",
                "MedicationNewHistory", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONObject result = obj.getJSONObject("result");
                                if (!LoginUnuseHandle.isLoginUser(result, listener)) return;

                                List<MMedicationNewHistory> dataList = new ArrayList<MMedicationNewHistory>();
                                MMedicationNewHistory data;
                                JSONObject object;
                                // A missing "rows" array throws here and ends the reply in the
                                // parse-error message; an empty array gives an empty list that
                                // still reaches onSuccess.
                                JSONArray recordList = result.getJSONArray("rows");
                                for (int i = 0; i < recordList.length(); i++) {
                                    object = recordList.getJSONObject(i);
                                    // Each row becomes an MMedicationNewHistory through
                                    // JSONUtils.toObject, cast from its generic return type.
                                    data = (MMedicationNewHistory) JSONUtils.toObject(object, MMedicationNewHistory.class);
                                    // The nested "record" array is converted separately into
                                    // MMedicationNewHistorySub items and assigned to record,
                                    // replacing whatever the generic conversion set; rows whose
                                    // record is null or absent keep the value from toObject. For
                                    // two rows, the first with three records and the second
                                    // without, the list holds two entries and only the first has
                                    // three subs.
                                    if (!object.isNull("record")) {
                                        data.record = JSONUtils.toJSONArray(object.getJSONArray("record"), MMedicationNewHistorySub.class);
                                    }
                                    dataList.add(data);
                                }
                                // The history list is wrapped under "list", matching the shape
                                // getMedicationList delivers.
                                Map<String, List<MMedicationNewHistory>> map = new HashMap<String, List<MMedicationNewHistory>>();
                                map.put("list", dataList);
                                listener.onSuccess(map);
                            } else {
                                listener.onError(obj.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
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
     * 获取当天服药记录
     */
    public void getTodayMedication() {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager
                .post("http://api.example//healthy/physicalSign/physicalSign_getTodayMedicineRecord.action",
                        "MedicationNewList", params, new RequestListener() {

                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONObject result = obj.getJSONObject("result");
                                if (!LoginUnuseHandle.isLoginUser(result, listener)) return;

                                // The result holds up to seven keyed groups, before_ and after_
                                // for each of breakfast, lunch and dinner plus sleep. They are
                                // folded into at most four MMedicationNewToday sections in the
                                // fixed order morning, noon, night, sleep, and a section is added
                                // only when at least one of its keys is non-null.
                                List<MMedicationNewToday> dataList = new ArrayList<>();
                                MMedicationNewToday data;
                                JSONArray detailList;
                                Map<String, List<MMedicationNewToday>> map = new HashMap<>();
                                // Within a section the before_ details are appended ahead of the
                                // after_ details: before_breakfast with 2 items and
                                // after_breakfast with 1 gives a morning section of 3 items, the
                                // first two from before_breakfast.
                                if (!result.isNull("after_breakfast") || !result.isNull("before_breakfast")) {
                                    data = new MMedicationNewToday();
                                    // timetitle is the display heading for the section and type is
                                    // the short key callers can switch on: morning, noon, night or
                                    // sleep.
                                    data.timetitle = "上午 服用以下药品";
                                    data.type = "morning";
                                    if (!result.isNull("before_breakfast")) {
                                        detailList = result.getJSONObject("before_breakfast").getJSONArray("detail");
                                        // addAll needs detail to be an existing list on a freshly
                                        // built MMedicationNewToday, and every non-null group must
                                        // hold a "detail" array, or the reply ends in the
                                        // parse-error message.
                                        data.detail.addAll(JSONUtils.toJSONArray(detailList, MMedicationNewTodaySub.class));
                                    }
                                    if (!result.isNull("after_breakfast")) {
                                        detailList = result.getJSONObject("after_breakfast").getJSONArray("detail");
                                        data.detail.addAll(JSONUtils.toJSONArray(detailList, MMedicationNewTodaySub.class));
                                    }
                                    dataList.add(data);
                                }
                                if (!result.isNull("after_lunch") || !result.isNull("before_lunch")) {
                                    data = new MMedicationNewToday();
                                    data.timetitle = "中午 服用以下药品";
                                    data.type = "noon";
                                    if (!result.isNull("before_lunch")) {
                                        detailList = result.getJSONObject("before_lunch").getJSONArray("detail");
                                        data.detail.addAll(JSONUtils.toJSONArray(detailList, MMedicationNewTodaySub.class));
                                    }
                                    if (!result.isNull("after_lunch")) {
                                        detailList = result.getJSONObject("after_lunch").getJSONArray("detail");
                                        data.detail.addAll(JSONUtils.toJSONArray(detailList, MMedicationNewTodaySub.class));
                                    }
                                    dataList.add(data);
                                }
                                if (!result.isNull("after_dinner") || !result.isNull("before_dinner")) {
                                    data = new MMedicationNewToday();
                                    data.timetitle = "晚上 服用以下药品";
                                    data.type = "night";
                                    if (!result.isNull("before_dinner")) {
                                        detailList = result.getJSONObject("before_dinner").getJSONArray("detail");
                                        data.detail.addAll(JSONUtils.toJSONArray(detailList, MMedicationNewTodaySub.class));
                                    }
                                    if (!result.isNull("after_dinner")) {
                                        detailList = result.getJSONObject("after_dinner").getJSONArray("detail");
                                        data.detail.addAll(JSONUtils.toJSONArray(detailList, MMedicationNewTodaySub.class));
                                    }
                                    dataList.add(data);
                                }
                                // sleep has no before/after split, so its single group forms the
                                // fourth section on its own.
                                if (!result.isNull("sleep")) {
                                    data = new MMedicationNewToday();
                                    data.timetitle = "睡前 服用以下药品";
                                    data.type = "sleep";
                                    detailList = result.getJSONObject("sleep").getJSONArray("detail");
                                    data.detail.addAll(JSONUtils.toJSONArray(detailList, MMedicationNewTodaySub.class));
                                    dataList.add(data);
                                }
                                // A result with none of the seven keys still succeeds and delivers
                                // an empty list. A result holding only before_lunch with 2 items
                                // and sleep with 1 gives two sections, noon with 2 and sleep with
                                // 1.
                                map.put("list", dataList);
                                listener.onSuccess(map);
                            } else {
                                listener.onError(obj.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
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
     * 添加每日服药记录
     */
    public void haseatMedication(String ids, String medicines, String type) {
        // ids and medicines are each posted as a single string, so marking several medicines at
        // once needs the caller to encode them into those strings.
        RequestParams params = new RequestParams();
        params.put("ids", ids);
        params.put("medicines", medicines);
        params.put("type", type);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager
                .post("http://api.example//healthy/physicalSign/physicalSign_addMedicineHistory.action",
                        "MedicationNewList", params, new RequestListener() {

                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                if (LoginUnuseHandle.isLoginUser(obj.getJSONObject("result"), listener)) {
                                    listener.onSuccess(null);
                                }
                            } else {
                                listener.onError(obj.getString("result"));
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
     * Reports to its own listener argument, shadowing the field, so setResultListener is not
     * needed for this call.
     */
    public void getDoseUnit(final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager
                .post("http://api.example//healthy/physicalSign/physicalSign_getDoseUnit.action",
                        "MedicationNewList", params, new RequestListener() {

                    @Override
                    public void requestSuccess(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONObject result = obj.getJSONObject("result");
                                // When isLoginUser rejects the result there is no else branch, so
                                // the listener gets no callback from this method.
                                if (LoginUnuseHandle.isLoginUser(result, listener)) {
                                    // Each element of "rows" is read with getString into a plain
                                    // List<String>, kept in the order the server sent; this list
                                    // goes to onSuccess without a wrapping map.
                                    JSONArray doseunit = result.getJSONArray("rows");
                                    List<String> list = new ArrayList<String>();
                                    for (int i = 0; i < doseunit.length(); i++) {
                                        list.add(doseunit.getString(i));
                                    }
                                    listener.onSuccess(list);
                                }
                            } else {
                                listener.onError(obj.getString("result"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");

                        }

                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // A transport failure is reported as onSuccess(null), not onError, so
                        // callers must treat a null list as the failure case and receive no error
                        // text.
                        listener.onSuccess(null);
                    }
                });
    }

}
