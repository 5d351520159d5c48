/*
 * Sends consultation requests for the current user: a paged consult list, a status update, a
 * score, a refund or doctor change, and a queue lookup for one consult. Each request sends
 * Consts.userId and Consts.token. The reply's success flag decides whether result is a payload or
 * an error text for onError. getAskList reports to the listener stored by setResultListener, while
 * every other method reports to the listener passed in. Only JSONException is caught in the
 * callbacks; any other exception there is left to propagate.
 */
package com.ixtalix.healthCarePlatform.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.volley.HandleVolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestListener;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestParams;
import com.ixtalix.healthCarePlatform.model.MAsk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AskService{

	/**
	 * Used only by getAskList and read when its reply arrives, so it must be set before then.
	 */
	private OnResultListener listener;

	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	private static String url_getAskList = "http://api.health.example//healthy/"
			+ "exam/exam_findAllExamRecords.action?idPatientAsk=1088121";

	/**
	 * 	获取问诊列表
	 */
	public void getAskList(int page,int type) {
		RequestParams params = new RequestParams();
		params.put("token", Consts.token);
		params.put("userId", Consts.userId);
		params.put("page", String.valueOf(page));
		// Pages hold ten items. page and type are sent as strings without any range check.
		params.put("limit", String.valueOf(10));
		params.put("type",String.valueOf(type));
		RequestManager.post("http://api.health.example//healthy/consult2/consult2_getConsultListNew.action",
				"AskList", params, new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.getBoolean("success")) {
								JSONObject json = jsonObj.getJSONObject("result");
								// The list is parsed and delivered only when this check returns
								// true.
								if (LoginUnuseHandle.isLoginUser(json,listener)) {
									List<MAsk> askList = MAsk.fromJson(json.getJSONArray("rows"));
									listener.onSuccess(askList);
								}
							} else {
								listener.onError(jsonObj.getString("result"));
							}

						} catch (JSONException e) {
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
	 * 更新问诊消息状态
	 */
	public void updateConsultStatus(String consultId, final OnResultListener listener){
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post("http://api.health.example//healthy/consult2/consult2_updateConsultStatus.action", "AskDetail", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObj=new JSONObject(result);
					if (jsonObj.getBoolean("success")) {
						// A successful update carries no data, so onSuccess receives null.
						listener.onSuccess(null);
					}else {
						listener.onError(jsonObj.getString("result"));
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
	 * 问诊提交评分
	 */
	public void score(String consultId, String score, final OnResultListener listener){
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		// The score is sent as the caller's string and is not checked against any range here.
		params.put("score", score);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post("http://api.health.example//healthy/consult/consult_score.action","AskDetail",params,new RequestListener() {
			
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObj=new JSONObject(result);
					if (jsonObj.getBoolean("success")) {
						listener.onSuccess(null);
					}else {
						listener.onError(jsonObj.getString("result"));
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
	 * 退单或换单
	 * @param consultId
	 * @param type 
	 */
	public void refundOrChangeDoctor(String consultId,String type,final OnResultListener listener){
		RequestParams params=new RequestParams();
		params.put("consultId",consultId);
		params.put("userId",Consts.userId);
		params.put("token",Consts.token);
		// type is passed through unchanged; this code does not decide between a refund and a
		// doctor change.
		params.put("type",type);
		RequestManager.post("http://api.health.example//healthy/consult/consult_refundOrChangeDoctor.action","AskDetail",params,new RequestListener() {
			
			@Override
			public void requestSuccess(String result) {
				try{
					JSONObject jsonObj=new JSONObject(result);
					if (jsonObj.getBoolean("success")) {
						JSONObject json=jsonObj.getJSONObject("result");
						// On success, onSuccess receives the server's message text rather than an
						// object. A result without a message key throws and ends in the
						// parse-error message.
						listener.onSuccess(json.getString("message"));
					}else {
						listener.onError(jsonObj.getString("result"));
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
	 * 根据订单查询排队信息
	 * @param consultId
	 */
	public void getQueueByConsult(String consultId,final OnResultListener listener){
		RequestParams params=new RequestParams();
		params.put("userId",Consts.userId);
		params.put("token",Consts.token);
		params.put("consultId", consultId);
		// An empty tag string is passed where the other calls pass a name.
		RequestManager.post("http://api.health.example//healthy/consult2/consult2_getQueueByConsult.action","",params,new RequestListener() {
			
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObj=new JSONObject(result);
					if (jsonObj.getBoolean("success")) {
						JSONObject json=jsonObj.getJSONObject("result");
						Map<String,Object> map=new HashMap<String,Object>();
						// The reply's waitNum is stored under the key waitingNum, so callers must
						// read the map with that name. A missing waitNum throws and is reported as
						// a parse error.
						map.put("waitingNum", json.getInt("waitNum"));
						// status is optional. For a reply with waitNum 3 and status null, the map
						// holds only waitingNum=3, so callers must check whether the status key is
						// present.
						if (!json.isNull("status")) {
							map.put("status", json.getInt("status"));
						}
						listener.onSuccess(map);
					}else {
						listener.onError(jsonObj.getString("result"));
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
}
