/*
 * Wraps the health-check appointment HTTP endpoints so screens get parsed models instead of raw
 * JSON. Each public method fills a RequestParams, posts it through RequestManager, and parses the
 * reply inside an anonymous RequestListener before calling the supplied OnResultListener. Every
 * reply is read the same way: a boolean "success", with "result" holding the payload, or the error
 * text that goes to onError when success is false. Several calls send the static Consts.userId and
 * Consts.token, and some of those first pass the result to LoginUnuseHandle and stop if it returns
 * false. All results arrive asynchronously through the listener, since every method returns void.
 */
package com.ixtalix.healthCarePlatform.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.utils.JSONUtils;
import com.ixtalix.healthCarePlatform.commontools.volley.HandleVolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestListener;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestParams;
import com.ixtalix.healthCarePlatform.model.MAppointNum;
import com.ixtalix.healthCarePlatform.model.MAppointentDetailItem;
import com.ixtalix.healthCarePlatform.model.MAppointment;
import com.ixtalix.healthCarePlatform.model.MAppointmentDetail;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own; the only shared state read is the static Consts.userId and
 * Consts.token, so those must be set before calling any method that sends them.
 */
public class AppointmentService {
    /**
     * Takes the user id as an argument rather than reading Consts.userId, and delivers a List of
     * MAppointment models built from result.rows.
     */
    public void getMedicalList(String addr, String userId, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("addr", addr);

        RequestManager.post("http://api.example//healthy/appointment/appointment_getMedicalType1.action", "MedicalAppointment", params, new RequestListener() {
            @SuppressWarnings({"unchecked"})
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        // The same reply string is parsed again and success checked again; both
                        // objects come from identical text, so the inner branch runs whenever the
                        // outer one does.
                        JSONObject reparsed = new JSONObject(data);
                        if (reparsed.getBoolean("success")) {
                            JSONArray rows = reparsed.getJSONObject("result").getJSONArray("rows");
                            // JSONUtils maps each element of rows to an MAppointment, and the list
                            // is passed on as List<Object>, so callers must cast each element.
                            List<Object> medicalLists = JSONUtils.toJSONArray(rows, MAppointment.class);
                            listener.onSuccess(medicalLists);
                        }
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // A transport failure yields a fixed server-error text here, not the message
                // derived from the VolleyError that later methods use.
                listener.onError("内部服务器错误");
            }
        });
    }

    public void getExamAddr(final OnResultListener listener) {
        // Uses the RequestManager.post overload without params, so no user id or token is sent;
        // rows are mapped to MSimpleModel.
        RequestManager.post("http://api.example//healthy/appointment/appointment_getExamAddr.action", "MedicalAppointment", new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    if (jsObj.getBoolean("success")) {
                        JSONArray rows = jsObj.getJSONObject("result").getJSONArray("rows");
                        List<Object> models = JSONUtils.toJSONArray(rows, MSimpleModel.class);
                        listener.onSuccess(models);
                    } else {
                        listener.onError(jsObj.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError("内部服务器错误");
            }
        });
    }

    /**
     * The type must be non-null because equals is called on it. The temporary-package value
     * selects a different endpoint and is the only case that also sends id. Any other type ignores
     * id. The listener receives a Map keyed by sex, described below.
     */
    public void getAppointDetail(String addr, String packageName, String type, String id, final OnResultListener listener) {
        String url;
        if (type.equals("临时套餐"))
            url = "http://api.example//healthy/appointment/appointment_getMedicalTempDetail.action";
        else
            url = "http://api.example//healthy/appointment/appointment_getMedicalDetail1.action";
        RequestParams params = new RequestParams();
        params.put("addr", addr);
        params.put("packageName", packageName);
        if (type.equals("临时套餐"))
            params.put("id", id);
        RequestManager.post(url, "", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                // Outer map: one entry per element of the result array, keyed by that element's
                // sex value and holding a map of its package fields plus a "list" of
                // MAppointmentDetail.
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getBoolean("success")) {
                        JSONArray arrays = object.getJSONArray("result");
                        for (int i = 0; i < arrays.length(); i++) {
                            JSONObject jsObj = arrays.getJSONObject(i);
                            JSONArray arrayRows = jsObj.getJSONArray("rows");
                            List<MAppointmentDetail> details = new ArrayList<MAppointmentDetail>();
                            for (int j = 0; j < arrayRows.length(); j++) {
                                JSONObject arrayObj = arrayRows.getJSONObject(j);
                                try {
                                    MAppointmentDetail detail = new MAppointmentDetail(arrayObj);
                                    details.add(detail);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Each optional field is copied only when present and non-null, so
                            // consumers must expect missing keys. Note the renames: "total" is
                            // stored as "price" and "type" as "isOpen".
                            Map<String, Object> maps = new HashMap<String, Object>();
                            if(!jsObj.isNull("isAppointmentable"))
                                maps.put("isAppointmentable", jsObj.getInt("isAppointmentable"));
                            if(!jsObj.isNull("packageId"))
                                maps.put("packageId", jsObj.getInt("packageId"));
                            if(!jsObj.isNull("sex"))
                                maps.put("sex", jsObj.getString("sex"));
                            if(!jsObj.isNull("total"))
                                maps.put("price", jsObj.getString("total"));//套餐的非会员价
                            if(!jsObj.isNull("type"))
                                maps.put("isOpen", jsObj.getInt("type"));//是否启用预约
                            if(!jsObj.isNull("isNeedPatientCard"))
                                maps.put("isNeedPatientCard", jsObj.getInt("isNeedPatientCard"));//就诊卡是否必填
                            if(!jsObj.isNull("hasVip"))
                                maps.put("hasVip", jsObj.getString("hasVip"));//用户是否为会员
                            // When vip is present, all three of its fields are required; a missing
                            // one throws JSONException and the whole call reports a parse error
                            // instead of a partial map.
                            if(!jsObj.isNull("vip")){
                                JSONObject vip = jsObj.getJSONObject("vip");
                                maps.put("vipBasExamFeeltemld", vip.getString("basExamFeeItemId"));
                                maps.put("vipIdExamFeeltem", vip.getString("idExamFeeItem"));
                                maps.put("vipPrice", vip.getDouble("price"));
                            }
                            maps.put("list", details);
                            // optString gives "" when sex is missing, so such an entry is keyed by
                            // the empty string. Two result entries with the same sex value leave
                            // only the later one in the map.
                            map.put(jsObj.optString("sex"), maps);
                        }
                        listener.onSuccess(map);
                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Transport errors are turned into a message by HandleVolleyError.handlerError, so
                // the text the listener gets depends on that helper.
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * The constant-first comparison makes a null type act like a non-temporary package and send
     * isTemp 0. isTemp is sent as an int here but as the string "1" or "0" in addAppointment.
     * Replies are mapped to MAppointNum.
     */
    public void getAppointmentNumber(String id, String packageById, String detailById, String sex, String type, final OnResultListener listener) {
        RequestParams params = new RequestParams("id", id);
        params.put("packageId", packageById);
        params.put("detailId", detailById);
        params.put("sex", sex);
        params.put("userId", Consts.userId);
        if("临时套餐".equals(type))
            params.put("isTemp", 1);
        else
            params.put("isTemp",0);
        RequestManager.post("http://api.example//healthy/appointment/appointment_getAppointmentNumber.action", "", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject result = json.getJSONObject("result");
                        JSONArray rows = result.getJSONArray("rows");
                        List<Object> itemLists = JSONUtils.toJSONArray(rows, MAppointNum.class);
                        listener.onSuccess(itemLists);
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * Builds one booking request from the form values and delivers, on success, a Map holding
     * message, orderNumber, realCost, orderTime, appointmentId and orderInfo.
     */
    public void addAppointment(String culledId, String culledIdExcel, String examDate, String idCard, String mobile, String
            packageId, String name, String totalFee, boolean isCancelablePregnancy, boolean isCancelableMenstrual, String answerId, String peopleId, String peopleName, boolean isMarried, String cardNumber, String nation, String education, String profession, String type, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("culledId", culledId);
        params.put("culledIdExcel", culledIdExcel);
        params.put("examDate", examDate);
        params.put("idCard", idCard);
        params.put("mobile", mobile);
        params.put("packageId", packageId);
        params.put("realname", name);
        params.put("total", totalFee);
        // The request's type is always 1 whatever the type argument is; that argument only decides
        // isTemp further down.
        params.put("type", 1);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("isCancelableMenstrual", String.valueOf(isCancelableMenstrual));
        params.put("isCancelablePregnancy", String.valueOf(isCancelablePregnancy));
        params.put("answerId", answerId);
        params.put("addedId", peopleId);
        params.put("addedIdExcel", peopleName);
        // Booleans go out in two different forms: the cancelable flags as "true"/"false" text,
        // isMarried as 1 or 0.
        params.put("isMarried", isMarried ? 1 : 0);
        // Only an exactly empty card number is left out; a null cardNumber is not equal to "", so
        // it is still passed to put.
        if(!"".equals(cardNumber))
            params.put("patientCard", cardNumber);
        params.put("nation", nation);
        params.put("education", education);
        params.put("profession", profession);
        // The type must be non-null here, since equals is called on it directly, unlike the
        // null-safe check in getAppointmentNumber.
        if(type.equals("临时套餐"))
            params.put("isTemp", "1");
        else
            params.put("isTemp", "0");
        RequestManager.post("http://api.example//healthy/appointment/appointment_addAppointmentForApp.action", "", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject resultObj = json.getJSONObject("result");
                        // The listener is handed to the login check, and this callback returns
                        // without building a result when the check reports false.
                        if (!LoginUnuseHandle.isLoginUser(resultObj, listener))
                            return;
                        String message = resultObj.getString("message");
                        String orderNumber = resultObj.getString("orderNumber");
                        // getDouble and getInt throw when a key is missing or not numeric, so any
                        // absent order field makes the whole call end in the parse-error callback.
                        double realCost = resultObj.getDouble("realCost");
                        String orderTime = resultObj.getString("orderTime");
                        Integer appointmentId = resultObj.getInt("appointmentId");
                        String orderInfo = resultObj.getString("orderInfo");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("message", message);
                        map.put("orderNumber", orderNumber);
                        map.put("realCost", realCost);
                        map.put("orderTime", orderTime);
                        map.put("appointmentId", appointmentId);
                        map.put("orderInfo", orderInfo);
                        listener.onSuccess(map);
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * The argument is sent as orderNumber. The listener receives the string form of result.isPaid,
     * for example "true", not a boolean, so callers compare text.
     */
    public void queryPayResult(String pay, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("orderNumber", pay);
        RequestManager.post("http://api.example//healthy/alipay/queryHXSJPayJson.action", "", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject o0 = new JSONObject(data);
                    if (o0.getBoolean("success")) {
                        JSONObject result = o0.getJSONObject("result");
                        String payResult = result.getString("isPaid");
                        listener.onSuccess(payResult);
                    } else {
                        listener.onError(o0.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * Sends the shared user id and token, passes the result through the login check, and delivers
     * every row mapped to MAppointment.
     */
    public void getAppointmentList(final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager.post("http://api.example//healthy/user/user_getAppointmentList.action", "ReservationList", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject result = json.getJSONObject("result");
                        if (!LoginUnuseHandle.isLoginUser(result, listener))
                            return;
                        JSONArray rows = result.getJSONArray("rows");
                        List<Object> appointments = JSONUtils.toJSONArray(rows, MAppointment.class);
                        listener.onSuccess(appointments);
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }


            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * Builds one MAppointment from the result object, then rebuilds its rows list by hand from
     * result.rows instead of relying on the mapper for that field.
     */
    public void getAppointmentInfo(String id, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("id", id);
        RequestManager.post("http://api.example//healthy/user/user_getAppointmentInfo.action", "", params, new RequestListener() {
            @SuppressWarnings("unused")
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject result = json.getJSONObject("result");
                        if (!LoginUnuseHandle.isLoginUser(result, listener))
                            return;
                        Object object = JSONUtils.toObject(result, MAppointment.class);
                        JSONArray rows = result.getJSONArray("rows");
                        ((MAppointment) object).rows = new ArrayList<MAppointmentDetail>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            try {
                                MAppointmentDetail m = new MAppointmentDetail();
                                // A row with "items" is parsed in full; any other row yields a
                                // detail carrying only departmentName. A row that throws either
                                // way is skipped, and the rest are kept.
                                if (row.has("items"))
                                    m = new MAppointmentDetail(row);
                                else
                                    m.departmentName = row.getString("departmentName");
                                ((MAppointment) object).rows.add(m);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        listener.onSuccess(object);
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * Sends the questionnaire answer and package so the server can return extra exam items,
     * delivered as a list of MAppointentDetailItem.
     */
    public void getAttachExamItemsAfterQuestionnaire(String preAppointmentId, String answerId, int packageId, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        if(!"-1".equals(preAppointmentId))//"-1" 表示没有已有的预约
            params.put("appointmentId", preAppointmentId);
        params.put("answerId", answerId);
        // packageId is sent as an int here, whereas addAppointment takes it as a String.
        params.put("packageId", packageId);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post("http://api.example//healthy/appointment/appointment_getAttachExamItemsAfterQuestionnaire.action", "", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject result = json.getJSONObject("result");
                        JSONArray rows = result.getJSONArray("rows");
                        List<Object> items = JSONUtils.toJSONArray(rows, MAppointentDetailItem.class);
                        listener.onSuccess(items);
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * Delivers a Map that is empty when hasAnswer is null or absent. When it is false, only
     * hasAnswer is set. When it is true, answerId and answerTime are added too.
     */
    public void checkUserYearAnswerStatus(String idCard, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("idCard", idCard);
        RequestManager.post("http://api.example//healthy/questionnaire/questionnaire_checkUserYearAnswerStatus.action", "", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject result = json.getJSONObject("result");
                        // The map is created before the login check, but it is only delivered if
                        // that check passes.
                        Map<String, Object> map = new HashMap<String, Object>();
                        if (!LoginUnuseHandle.isLoginUser(result, listener))
                            return;
                        if (!result.isNull("hasAnswer")) {
                            boolean isAnswerd = result.getBoolean("hasAnswer");
                            map.put("hasAnswer", isAnswerd);
                            if(isAnswerd) {
                                map.put("answerId", result.getString("answerId"));
                                map.put("answerTime", result.getString("answerTime"));
                            }
                        }
                        listener.onSuccess(map);
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    public void getNationList(final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post("http://api.example//healthy/appointment/appointment_getNationList.action", "", params, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject result = json.getJSONObject("result");
                        if (!LoginUnuseHandle.isLoginUser(result, listener))
                            return;
                        JSONArray rows = result.getJSONArray("rows");
                        // The array length always matches rows. A row whose nation is null or
                        // absent leaves its slot null, so a caller that shows the names must
                        // handle null entries.
                        String[] nations = new String[rows.length()];
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject jsonObject = rows.getJSONObject(i);
                            if(!jsonObject.isNull("nation"))
                                nations[i] = jsonObject.getString("nation");
                        }
                        listener.onSuccess(nations);
                    } else {
                        listener.onError(json.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }
}
