/*
 * Requests the user's exam records, the records linked to one hospital, indicator trend rows and
 * the user's hospitals from the health API. Each JSON reply is turned into model objects for an
 * OnResultListener. Every request sends the user id from Consts, and the replies arrive later
 * through RequestListener callbacks. The first three methods report to the listener stored by
 * setResultListener, which must be set before their reply arrives; trendAnalysisList and
 * findUserHospitals take their own listener. Each reply is read as an object whose boolean success
 * flag decides whether its result field holds the payload or an error text.
 */
package com.ixtalix.healthCarePlatform.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.utils.JSONUtils;
import com.ixtalix.healthCarePlatform.commontools.volley.HandleVolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestListener;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestParams;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MAnalysis;
import com.ixtalix.healthCarePlatform.model.MArchive;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiveService {

    /**
     * Shared by getArchiveList, getArchiveListByHopitalId and getConsultArchiveList. It is read
     * when a reply arrives, not when the request is sent, so replacing it in between sends that
     * reply to the new listener.
     */
    private OnResultListener listener;

    public void setResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void getArchiveList() {
        RequestParams params = new RequestParams();
        params.put("token", Consts.token);
        params.put("userId", Consts.userId);
        // A fixed version number; the other record queries in this class send the same value.
        params.put("version", Integer.valueOf(23));
        RequestManager.post("http://api.health.example//healthy/exam2/exam_findAllExamRecords.action", "Archive", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // A false success flag means result holds an error string, which is
                            // passed to onError instead of parsing rows.
                            if (jsonObj.getBoolean("success")) {
                                JSONObject json = jsonObj.getJSONObject("result");
                                // Rows are parsed and delivered only when this check returns true;
                                // otherwise this callback itself reports nothing further.
                                if (LoginUnuseHandle.isLoginUser(json, listener)) {
                                    List<MArchive> archives = MArchive.fromJson(json.getJSONArray("rows") );
                                    listener.onSuccess(archives);
                                }
                            } else {
                                listener.onError(jsonObj.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // Network and HTTP failures are turned into a message by HandleVolleyError
                        // before they reach the listener.
                        listener.onError(HandleVolleyError.handlerError(error));
                    }
                });
    }

    /**
     * 查询与该医院有关的档案
     * @param hospitalId
     */
    public void getArchiveListByHopitalId(String hospitalId) {
        RequestParams params = new RequestParams();
        params.put("token", Consts.token);
        params.put("userId", Consts.userId);
        // hospitalId limits the query to records linked with that hospital; it is sent as the
        // caller passes it.
        params.put("hospitalId",hospitalId);
        params.put("version",Integer.valueOf(23));
        RequestManager.post("http://api.health.example//healthy/exam2/exam_findExamRecordsByHospital.action", "Archive", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // The reply is handled exactly as in getArchiveList: an error text on
                            // failure, MArchive rows after the login check on success.
                            if (jsonObj.getBoolean("success")) {
                                JSONObject json = jsonObj.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(json, listener)) {
                                    List<MArchive> archives = MArchive.fromJson(json.getJSONArray("rows"));
                                    listener.onSuccess(archives);
                                }
                            } else {
                                listener.onError(jsonObj.getString("result"));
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
     * 问诊时的病历列表
     */
    public void getConsultArchiveList() {
        RequestParams params = new RequestParams();
        // When no user id is known yet, UserService.replace is called first, so Consts.userId is
        // read into the parameters only after that call.
        if (Consts.userId == null) {
            UserService.replace();
        }
        params.put("token", Consts.token);
        params.put("userId", Consts.userId);
        params.put("version", Integer.valueOf(23));
        // Uses the same endpoint and reply handling as getArchiveList; only the user-id step above
        // differs.
        RequestManager.post("http://api.health.example//healthy/exam2/exam_findAllExamRecords.action", "Archive", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            if (jsonObj.getBoolean("success")) {
                                JSONObject json = jsonObj.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(json, listener)) {
                                    List<MArchive> archives = MArchive.fromJson(json.getJSONArray("rows"));
                                    listener.onSuccess(archives);
                                }
                            } else {
                                listener.onError(jsonObj.getString("result"));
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
     * 查询指标历史记录
     *
     * @param listener
     */
    public void trendAnalysisList(String hospitalId, final OnResultListener listener) {
        // The callback uses the listener parameter, which hides the field, so setResultListener
        // has no effect on this method. Only hospitalId, userId and version are sent.
        RequestParams params = new RequestParams();
        params.put("hospitalId", hospitalId);
        params.put("userId", Consts.userId);
        params.put("version", Integer.valueOf(23));
        RequestManager.post("http://api.health.example//healthy/exam2/exam_trendAnalysisList.action", "ReportAnalysisList", params, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        List<MAnalysis> datas = new ArrayList<>();
                        // Each row becomes one MAnalysis in reply order, and an empty rows array
                        // gives an empty list rather than an error. No login check is applied to
                        // this result.
                        JSONArray array = object.getJSONObject("result").getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            MAnalysis analysis = new MAnalysis(json);
                            datas.add(analysis);
                        }
                        listener.onSuccess(datas);

                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    // The stack trace is printed before the generic message replaces the
                    // exception's detail.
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
     * Reports the user's hospitals to the listener given here, not to the field.
     */
    public void findUserHospitals(final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post("http://api.health.example//healthy/exam2/exam_findUserHospitals.action", "ReportAnalysis", params, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject json = object.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(json, listener)) {
                            // JSONUtils.toJSONArray maps each row to a Hospital. The list is typed
                            // as List<Object>, so callers cast its elements.
                            List<Object> datas = JSONUtils.toJSONArray(json.getJSONArray("rows"), Hospital.class);
                            listener.onSuccess(datas);
                        }

                    } else {
                        listener.onError(object.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A listener exception thrown inside onSuccess is also caught here and
                    // reported as a parse error.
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
