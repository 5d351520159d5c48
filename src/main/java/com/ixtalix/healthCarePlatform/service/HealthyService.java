/*
 * Wraps the backend calls for questionnaires, consultations and their messages, orders, step
 * counts, medication, follow-ups, doctors, hospitals and vital signs. Each method fills a
 * RequestParams, usually with Consts.userId and Consts.token, and posts it through RequestManager.
 * An anonymous RequestListener then parses the JSON envelope: its success flag decides whether
 * model objects go to onSuccess or the result text goes to onError. Methods without a listener
 * parameter report through the field set by setResultListener, so it must be set first. uploadPic
 * and addConsultRecord prepare files on a new thread before posting.
 */
package com.ixtalix.healthCarePlatform.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthCarePlatform.adapter.AskDetailAdapter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.utils.CompressImgUtil;
import com.ixtalix.healthCarePlatform.commontools.utils.JSONUtils;
import com.ixtalix.healthCarePlatform.commontools.volley.HandleVolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestListener;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestParams;
import com.ixtalix.healthCarePlatform.model.Country;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MArchive;
import com.ixtalix.healthCarePlatform.model.MBodyQuality;
import com.ixtalix.healthCarePlatform.model.MCity;
import com.ixtalix.healthCarePlatform.model.MConsult;
import com.ixtalix.healthCarePlatform.model.MConsultResult;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MDoctor;
import com.ixtalix.healthCarePlatform.model.MFollow;
import com.ixtalix.healthCarePlatform.model.MMedication;
import com.ixtalix.healthCarePlatform.model.MNormalResearch;
import com.ixtalix.healthCarePlatform.model.MPicture;
import com.ixtalix.healthCarePlatform.model.MQuestion;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.model.MStatisfactionResearch;
import com.ixtalix.healthCarePlatform.model.MStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthyService {
	/**
	 * Listener for the methods that take no listener parameter. The anonymous callbacks read this
	 * field when the response arrives, not when the request is made. Replacing it while a request
	 * is in flight sends that response to the new listener. If it is null when a callback runs,
	 * the call on it throws NullPointerException.
	 */
	private OnResultListener listener;

	/**
	 * Must be called before getQuestionList, the three questionnaire detail methods, addWalkData,
	 * getMedicationList, addMedication, getFollowList and addFollow, because these report only
	 * through this field.
	 */
	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 获得问卷列表
	 */
	public void getQuestionList() {
		// No paging or filter values are sent, so the callback gets whatever the rows array holds,
		// as one list.
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager.post(
				"http://api.example//healthy/question/question_getQuestionList.action",
				"HealthyQuestions", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// getBoolean throws JSONException when success is missing or cannot be
							// read as a boolean. That lands in the catch below, which reports the
							// parse-error message.
							boolean b = obj.getBoolean("success");
							if (b) {
								JSONObject result = obj.getJSONObject("result");
								// When isLoginUser returns false, this handler returns without
								// calling onSuccess or onError itself. Any notice for that case
								// can only come from isLoginUser, which is handed the listener.
								if (!LoginUnuseHandle.isLoginUser(result,
										listener))
									return;
								JSONArray array = result
										.getJSONArray("rows");
								HashMap<String, String> map;
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								// Each row becomes a HashMap holding exactly endTime, id, name,
								// type and startTime as strings. A row missing any of them makes
								// getString throw, and the whole list is dropped in favour of the
								// parse-error message. An empty rows array yields an empty list.
								for (int i = 0; i < array.length(); i++) {
									JSONObject question = array.getJSONObject(i);
									map = new HashMap<String, String>();
									map.put("endTime", question.getString("endTime"));
									map.put("id", question.getString("id"));
									map.put("name", question.getString("name"));
									map.put("type", question.getString("type"));
									map.put("startTime",
											question.getString("startTime"));
									list.add(map);
								}
								// The callback's Object is a List<Map<String, String>> and has to
								// be cast to that type by the receiver.
								listener.onSuccess(list);

							} else {
								// On failure, the envelope's result field carries the text shown
								// to the listener. If that field is missing, getString throws and
								// the parse-error message is sent instead.
								listener.onError(obj.getString("result"));
							}

						} catch (JSONException e) {
							// Only JSONException is caught here. Other runtime exceptions,
							// including any thrown by the listener itself, propagate out of
							// requestSuccess.
							e.printStackTrace();
							listener.onError("解析出错");
						}

					}

					@Override
					public void requestError(VolleyError e) {
						// handlerError turns the Volley failure into the message text passed to
						// onError. The same pattern recurs in most methods below.
						listener.onError(HandleVolleyError.handlerError(e));
					}
				});

	}

	/**
	 * 根据问卷ID查询问卷详情
	 * 
	 * @param id
	 * @param type
	 *            1: 正常问卷 2：满意度问卷
	 */
	public void getQuestionDetailById_Old(String id, final int type) {
		// The questionnaire id goes out under the key id together with the session credentials.
		// The type parameter never reaches the server; it is used only to pick the model class
		// when the response comes back.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(
				"http://api.example//healthy/question/question_getQuestionDetail.action",
				"HealthyQuestionDetail", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");
							if (b) {

								JSONObject result = obj.getJSONObject("result");
								if (!LoginUnuseHandle.isLoginUser(result,
										listener))
									return;
								// type is final so the anonymous listener can read it after this
								// method has returned. Types 1 and 2 both build their model from
								// the whole result object.
								if (type == 1)// 返回正常问卷
								{
									MNormalResearch data = new MNormalResearch(
											result);
									listener.onSuccess(data);
								} else if (type == 2)// 返回满意度问卷
								{
									MStatisfactionResearch data = new MStatisfactionResearch(
											result);
									listener.onSuccess(data);
								} else// 返回问卷内容
								{
									// Any type other than 1 or 2 ends here. The nested content
									// object is required, so a result without it makes
									// getJSONObject throw and the parse-error message is reported.
									JSONObject content = result
											.getJSONObject("content");
									listener.onSuccess(new MQuestion(content));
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
					public void requestError(VolleyError e) {
						listener.onError(HandleVolleyError.handlerError(e));
					}
				});
	}

	/**
	 * 根据问卷ID查询问卷详情
	 * 
	 * @param id
	 * @param type
	 *            1: 正常问卷 2：满意度问卷
	 */
	public void getQuestionDetailById(String id, final int type) {
		// Sends the same parameters to the same endpoint with the same tag as
		// getQuestionDetailById_Old. Only the handling of the fallback branch below differs.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(
				"http://api.example//healthy/question/question_getQuestionDetail.action",
				"HealthyQuestionDetail", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");
							if (b) {

								JSONObject result = obj.getJSONObject("result");
								if (!LoginUnuseHandle.isLoginUser(result,
										listener))
									return;
								if (type == 1)// 返回正常问卷
								{
									MNormalResearch data = new MNormalResearch(
											result);
									listener.onSuccess(data);
								} else if (type == 2)// 返回满意度问卷
								{
									MStatisfactionResearch data = new MStatisfactionResearch(
											result);
									listener.onSuccess(data);
								} else// 返回问卷
								{
									// Here MQuestion receives result itself, not a nested content
									// member. For types other than 1 and 2, the questionnaire
									// fields are therefore read from the top level of result.
									listener.onSuccess(new MQuestion(result));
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
					public void requestError(VolleyError e) {
						listener.onError(HandleVolleyError.handlerError(e));
					}
				});
	}

	/**
	 * 根据AppointmentId和性别,从云端获取一份基线问卷
	 * 
	 * @param appointmentId
	 */
	public void getQuestionDetailDefault(int appointmentId, String sex) {
		// Unlike the detail lookups, there is no type switch. The response is always modelled as
		// one MQuestion built from the whole result, after the login check.
		RequestParams params = new RequestParams();
		params.put("appointmentId", appointmentId);
		params.put("sex", sex);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager
				.post("http://api.example//healthy/questionnaire/questionnaire_getBaselineQuestionnaire.action",
						"HealthyQuestionDetail", params,
						new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject obj = new JSONObject(response);
									boolean b = obj.getBoolean("success");
									if (b) {

										JSONObject result = obj
												.getJSONObject("result");
										if (!LoginUnuseHandle.isLoginUser(
												result, listener))
											return;
										listener.onSuccess(new MQuestion(result));

									} else {
										listener.onError(obj
												.getString("result"));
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

	public void saveAnwsers(String bjAnswer, Integer appointmentId,
			String endTime, String startTime, String hospitalCode, Integer id,
			int type, final OnResultListener listener) {
		// Uses its own listener parameter, which shadows the field, so this method does not depend
		// on setResultListener. Unlike the questionnaire lookups, it makes no login check on the
		// response.
		RequestParams params = new RequestParams();
		params.put("answerJson", bjAnswer);
		// -1 means no appointment and leaves the key out of the request. appointmentId is unboxed
		// for this comparison, so a null argument throws NullPointerException before anything is
		// sent.
		if (appointmentId != -1)
			params.put("appointmentId", appointmentId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("hospitalCode", hospitalCode);
		params.put("id", id);// 问卷的id
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		params.put("type", type);

		RequestManager.post(
				"http://api.example//healthy/questionnaire/questionnaire_saveAnswer.action",
				"HealthyQuestionDetail", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");
							if (b) {
								JSONObject result = obj.getJSONObject("result");
								// Only the id string inside result is delivered. A successful
								// envelope whose result lacks id reports the parse-error message
								// instead.
								listener.onSuccess(result.getString("id"));
							} else {
								listener.onError(obj.getString("result"));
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

	public void getDisAndDeptInfo(final OnResultListener listener) {

		// The listener parameter shadows the field, as in all methods that take one. Only the
		// session credentials are sent.
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager
				.post("http://api.example//healthy/consult/consult_getDisAndDeptInfo.action",
						"AskDetail", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject jobj = new JSONObject(response);
									boolean b = jobj.getBoolean("success");
									if (b) {
										JSONObject jresult = jobj
												.getJSONObject("result");
										// The diseaseList and departmentList arrays are both
										// required. If either is missing, getJSONArray throws into
										// the catch-all below and nothing is delivered.
										MDisease disease;
										MDepartment dept;
										// 病种列表
										JSONArray diseases = jresult
												.getJSONArray("diseaseList");
										// 科室列表
										JSONArray depts = jresult
												.getJSONArray("departmentList");
										List<Object> list1 = new ArrayList<Object>();
										List<Object> list2 = new ArrayList<Object>();

										// Each disease is mapped through JSONUtils.toObject. Then,
										// when deptList is present and not null, departmentList is
										// replaced with MDepartment objects parsed from it. A
										// disease without deptList keeps whatever toObject set.
										for (int i = 0; i < diseases.length(); i++) {
											JSONObject obj = diseases
													.getJSONObject(i);
											disease = (MDisease) JSONUtils
													.toObject(obj,
															MDisease.class);
											// 病种所属科室列表
											if (!obj.isNull("deptList")) {
												disease.departmentList = JSONUtils
														.toJSONArray(
																obj.getJSONArray("deptList"),
																MDepartment.class);
											}
											list1.add(disease);
										}

										// Departments follow the same two-step mapping: toObject
										// first, then subList is filled with MDepartmentSub
										// objects only when the key is present and not null.
										for (int i = 0; i < depts.length(); i++) {
											JSONObject obj = depts
													.getJSONObject(i);
											dept = (MDepartment) JSONUtils
													.toObject(obj,
															MDepartment.class);
											if (!obj.isNull("subList")) {
												dept.subList = JSONUtils.toJSONArray(
														obj.getJSONArray("subList"),
														MDepartmentSub.class);
											}

											list2.add(dept);
										}

										// The map keys differ from the response keys, because
										// departmentList is delivered under deptList. For example,
										// two diseases and three departments give a diseaseList of
										// size 2 and a deptList of size 3.
										Map<String, Object> mapData = new HashMap<String, Object>();
										mapData.put("diseaseList", list1);
										mapData.put("deptList", list2);
										listener.onSuccess(mapData);
									}

									else {
										listener.onError(jobj
												.getString("result"));
									}
								} catch (Exception e) {
									// Catching Exception means failed casts or unexpected values
									// from JSONUtils are also reported as parse errors. No stack
									// trace is printed here.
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
	 * 获得分类列表
	 * 
	 * @param listener
	 */
	public void getPicTypeInfo(final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager
				.post("http://api.example//healthy/consult/consult_getPicTypeInfo.action",
						"AskDetail", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject jobj = new JSONObject(response);
									boolean b = jobj.getBoolean("success");
									if (b) {
										JSONObject jresult = jobj
												.getJSONObject("result");
										JSONArray array = jresult
												.getJSONArray("picTypeList");
										// The picTypeList entries become MSimpleModel objects. No
										// login check is made on this response.
										List<Object> datas = JSONUtils
												.toJSONArray(array,
														MSimpleModel.class);
										listener.onSuccess(datas);
									} else {
										listener.onError(jobj.getString("result"));
									}

								} catch (Exception e) {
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
	 * 上传图片<br>
	 * 会先执行图片压缩<br>
	 * 
	 * @param urls
	 *            从相册中选择的图片
	 */
	public void uploadPic(final List<String> urls, final OnResultListener listener) {
		// The work runs on a new thread because every image is compressed to a file before the
		// request is built. The empty-selection error below is therefore reported on this worker
		// thread.
		new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				List<File> files = new ArrayList<File>();
				for (int i = 0; i < urls.size(); i++) {
					String url = urls.get(i);
					// The file name comes from integer addition before string concatenation:
					// url.hashCode() + i is summed first. So a hash of 1000 at index 2 gives
					// 1002.jpg.
					File compressedFile = CompressImgUtil.saveMyBitmap(url,
							url.hashCode() + i + ".jpg");
					// A null from saveMyBitmap skips that image, so the upload can carry fewer
					// files than urls.
					if (compressedFile!=null) {
						files.add(compressedFile);
					}
				}
				// If nothing could be compressed, including when urls is empty, no request is made
				// and only onError is called.
				if (files.isEmpty()) {
					listener.onError("请选择有效图片上传");
					return;
				}
				params.put("files", files);
				params.put("userId", Consts.userId);
				params.put("token", Consts.token);
				RequestManager.post(
						"http://api.example//healthy/file/uploadList.action", "AskDetail",
						params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									boolean b = json.getBoolean("success");
									if (b) {
										JSONObject result = json.getJSONObject("result");
										JSONArray arr = result.getJSONArray("rows");
										List<String> data = new ArrayList<String>();
										for (int i = 0; i < arr.length(); i++) {
											// rows holds one string per returned file. They are
											// copied in the order the server lists them.
											data.add(arr.getString(i));
										}
										listener.onSuccess(data);
									} else {
										listener.onError(json.getString("result"));
									}
								} catch (Exception e) {
									// Any exception while reading the response, not only
									// JSONException, ends up as the parse-error message.
									listener.onError("解析出错");
								}

							}

							@Override
							public void requestError(VolleyError e) {
								listener.onError(HandleVolleyError.handlerError(e));
							}
						});

			}
		}.start();

	}

	public void addConsult(String forwardedId, String forwardedName,
			int type, String title, String content, String triageId,
			String deptId, String subspecialtyId, String idRows,
			String pictures, final OnResultListener listener) {

		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// title, content, forwardedId, forwardedName, idRows and pictures are always put, even
		// when null. Only the three ids below are conditional.
		params.put("title", title);
		params.put("content", content);
		params.put("forwardedId", forwardedId);
		params.put("forwardedName", forwardedName);
		params.put("type", String.valueOf(type));
		// triageId, deptId and subspecialtyId are added only when non-null, so a null leaves the
		// key out of the request entirely. String.valueOf on a non-null String returns the same
		// text.
		if (triageId != null) {
			params.put("triageId", String.valueOf(triageId));
		}
		if (deptId != null) {
			params.put("deptId", String.valueOf(deptId));
		}
		if (subspecialtyId != null) {
			params.put("subspecialtyId", String.valueOf(subspecialtyId));
		}
		params.put("idRows", idRows);
		params.put("pictures", pictures);

		RequestManager.postHttp(
				"http://api.example//healthy/consult2/consult2_addConsult.action",
				"AskDetail", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean b = json.getBoolean("success");
							if (b) {
								JSONObject jresult = json
										.getJSONObject("result");
								// result is mapped onto an MConsultResult by JSONUtils.toObject.
								// The cast relies on toObject returning an instance of the class
								// it is given; otherwise the catch reports a parse error.
								MConsultResult askResult = (MConsultResult) JSONUtils
										.toObject(jresult,
												MConsultResult.class);
								listener.onSuccess(askResult);
							} else {
								listener.onError(json.getString("result"));
							}
						} catch (Exception e) {
							listener.onError("解析出错");
							e.printStackTrace();
						}

					}

					@Override
					public void requestError(VolleyError e) {
						listener.onError(HandleVolleyError.handlerError(e));
					}
				});

	}

	public void getConsultInfo(String consultId, final int id,
			final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		// id is passed through from the caller as a string. limit fixes the batch size at 10
		// records per request.
		params.put("id", String.valueOf(id));
		params.put("limit", String.valueOf(10));
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager.post(
				"http://api.example//healthy/consult2/consult2_getConsultInfoNew.action",
				"AskDetail", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							boolean b = jobj.getBoolean("success");
							// Both lists exist before the success check, so the delivered map
							// always carries them, possibly empty. For example, a result with no
							// rows and no idRows yields two empty lists.
							List<Object> consultList =new ArrayList<Object>();
							List<Object> archivList =new ArrayList<Object>();
							if (b) {
								JSONObject jresult = jobj
										.getJSONObject("result");
								if (!LoginUnuseHandle.isLoginUser(jresult,
										listener))
									return;
								JSONArray json = jresult
										.getJSONArray("rows");

								for (int i = 0; i < json.length(); i++) {
									JSONObject obj = json.getJSONObject(i);
									MConsult mConsult = (MConsult) JSONUtils
											.toObject(obj, MConsult.class);
									// consultAtts is optional per row. When present and not null,
									// it fills attsList with MPicture objects; otherwise attsList
									// keeps whatever toObject set.
									if (!obj.isNull("consultAtts")) {
										mConsult.attsList = JSONUtils
												.toJSONArray(obj
														.getJSONArray("consultAtts"),
														MPicture.class);
									}
									consultList.add(mConsult);
								}
								// 就诊人档案列表
								if (!jresult.isNull("idRows")) {
									JSONArray idRows = jresult
											.getJSONArray("idRows");
									archivList.addAll(JSONUtils.toJSONArray(
											idRows, MArchive.class));
								}

								Map<String, Object> mapData = new HashMap<String, Object>();
								mapData.put("consultList", consultList);
								mapData.put("archiveList", archivList);
								// doctorName, doctorId, paidTime, timeOut and consultDocTime are
								// added only when non-null in the response. Callers must handle a
								// missing key. timeOut and consultDocTime arrive as Integers and
								// the others as strings.
								if (!jresult.isNull("doctorName")) {
									mapData.put("doctorName",
											jresult.getString("doctorName"));
								}
								if (!jresult.isNull("doctorId")) {
									mapData.put("doctorId",
											jresult.getString("doctorId"));
								}
								if (!jresult.isNull("paidTime")) {
									mapData.put("paidTime",
											jresult.getString("paidTime"));
								}
								if (!jresult.isNull("timeOut")) {
									mapData.put("timeOut",
											jresult.getInt("timeOut"));
								}
								if (!jresult.isNull("consultDocTime")) {
									mapData.put("consultDocTime",
											jresult.getInt("consultDocTime"));
								}
								listener.onSuccess(mapData);

							}

							else {
								listener.onError(jobj
										.getString("result"));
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

	public void addConsultRecord(String consultId, String cont, List<String> files, Integer time, Integer type,final OnResultListener listener) {

		// A new thread is used because picture messages are compressed before sending. consultId,
		// cont, files, time and type are read inside the thread, which requires them to be
		// effectively final.
		new Thread() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("userId", Consts.userId);
				params.put("token", Consts.token);
				params.put("consultId", consultId);
				params.put("content", cont);
				// type and time are put as Integer objects, and time goes out under the key
				// length.
				params.put("type", type);
				params.put("length", time);
				List<File> filesPath=new ArrayList<File>();
				//如果type为图片，需要加入files的键
				//对于图片进行压缩
				if(type!=null&&type==AskDetailAdapter.TYPE_PICTURE){
					// Picture paths get the same sum-based file naming and null skipping as
					// uploadPic. A null type fails both checks, so files is not read at all in
					// that case.
					for (int i = 0; i < files.size(); i++) {
						String url = files.get(i);
						File compressedFile = CompressImgUtil.saveMyBitmap(url,
								url.hashCode() + i + ".jpg");
						if (compressedFile!=null) {
							filesPath.add(compressedFile);
						}
					}
				}
				else if(type!=null&&type==AskDetailAdapter.TYPE_VOICE){
					// A voice message sends only the first path, uncompressed, and an empty list
					// sends no file. Any type other than picture or voice sends an empty file
					// list.
					if (!files.isEmpty()) {
						filesPath.add(new File(files.get(0)));
					}
				}
				// The files key is always present. For a text message it simply holds an empty
				// list.
				params.put("files", filesPath);
				RequestManager.post(
						"http://api.example//healthy/consult2/consult2_addConsultRecord.action",
						"AskAgain", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									boolean b = json.getBoolean("success");
									if (b) {
										JSONObject jresult = json.getJSONObject("result");
										// When paths is missing, null or empty, onSuccess receives
										// null. Otherwise it receives the returned strings; two
										// uploaded pictures, for example, give a list of two
										// paths.
										if(!jresult.isNull("paths")){
											JSONArray paths = jresult.getJSONArray("paths");
											if (paths.length() >= 1) {
												// This local files shadows the method parameter of
												// the same name inside the callback.
												List<String> files = new ArrayList<String>();
												for (int i = 0; i < paths.length(); i++) {
													files.add(paths.getString(i));
												}
												listener.onSuccess(files);
											}
											else{
												listener.onSuccess(null);
											}
										}
										else{
											listener.onSuccess(null);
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
								listener.onError(HandleVolleyError.handlerError(e));
							}
						});
			}
		}.start();

	}

	public void addOrder(int type, Integer memberGradeId, Integer month,
			Integer sid, final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// type is always sent. memberGradeId, month and sid are each omitted when null, so a
		// caller supplies only the values that apply to its kind of order.
		params.put("type", String.valueOf(type));

		if (memberGradeId != null) {
			params.put("memberGradeId", String.valueOf(memberGradeId));
		}

		if (month != null) {
			params.put("month", String.valueOf(month));
		}

		if (sid != null) {
			params.put("sid", String.valueOf(sid));
		}

		RequestManager.post(
				"http://api.example//healthy/orders/orders_addOrder.action", "AskBegin", params,
				new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");
							if (b) {
								JSONObject jresult = obj.getJSONObject("result");
								// orderNumber is required. The callback receives just that string,
								// and its absence reports the parse-error message.
								String orderNumber = jresult.getString("orderNumber");
								listener.onSuccess(orderNumber);
							} else {
								listener.onError(obj.getString("result"));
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

	public void continuePay(String consultId, final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// Only the consult id and session credentials are sent. The callback receives the
		// orderInfo string from result as is.
		params.put("consultId", consultId);

		RequestManager.post(
				"http://api.example//healthy/consult2/consult2_continuePay1.action", "AskList",
				params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");
							if (b) {
								JSONObject jresult = obj.getJSONObject("result");
								String orderInfo = jresult.getString("orderInfo");
								listener.onSuccess(orderInfo);

							} else {
								listener.onError(obj.getString("result"));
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

	// 上传手机的步测数据
	public void addWalkData(List<MStep> walkDataModelList, String start, String end) {
		// Reports through the listener field. The steps are serialised by hand into one JSON
		// string sent under the key json, next to start and end.
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		JSONArray walkData = new JSONArray();
		try {
			// Each MStep contributes its steps and its date, the latter under the key measureTime.
			// Two entries give {"walkData":[{"steps":…,"measureTime":…},{…}]}, and an empty list
			// gives {"walkData":[]}.
			for (MStep walkDataModel : walkDataModelList) {
				JSONObject o = new JSONObject();
				o.put("steps", walkDataModel.steps);
				o.put("measureTime", walkDataModel.date);
				walkData.put(o);
			}
			json = new JSONObject();
			json.put("walkData", walkData);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("解析出错");
		}
		params.put("json", json.toString());
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("end", end);
		params.put("start", start);

		RequestManager.post(
				"http://api.example//healthy/physicalSign/physicalSign_addgetwalkData.action",
				"StepTrend", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {

								JSONObject result = obj.getJSONObject("result");
								if (!LoginUnuseHandle
										.isLoginUser(result, listener))
									return;
								JSONArray array = result
										.getJSONArray("rows");
								// The response rows are parsed back into MStep objects. The
								// callback therefore receives a list of MStep rather than a bare
								// confirmation.
								List<Object> list = JSONUtils.toJSONArray(array,
										MStep.class);
								listener.onSuccess(list);

							} else {
								listener.onError(obj.getString("result"));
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
	 * 保存问卷答案
	 * 
	 * @param ansList
	 */
	public void saveAnswer(String ansList, final OnResultListener listener) {
		RequestParams params = new RequestParams();
		// The answers go out as the caller's pre-built string. A successful save reports null, so
		// onSuccess serves only as a completion signal.
		params.put("answer", ansList);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(
				"http://api.example//healthy/question/question_saveQuestionAnswer.action",
				"HealthyQuestionDetail", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {
								listener.onSuccess(null);
							} else {
								listener.onError(obj.getString("result"));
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

	// 获取用户用药记录
	public void getMedicationList(Integer start, Integer end) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// start and end are Integers converted with toString. Both must be non-null, or a
		// NullPointerException is thrown before the request is sent.
		params.put("end", end.toString());
		params.put("start", start.toString());
		RequestManager.post(
				"http://api.example//healthy/user/user_getMedicationRecord.action",
				"MedicationList", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("success")) {
								JSONObject result = json.getJSONObject("result");
								if (!LoginUnuseHandle
										.isLoginUser(result, listener))
									return;
								// The rows become MMedication objects and are delivered through
								// the listener field after the login check.
								List<Object> datas = JSONUtils.toJSONArray(
										result.getJSONArray("rows"),
										MMedication.class);
								listener.onSuccess(datas);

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

	// 增加用户用药记录
	public void addMedication(String typeName, String medicationName,
			String time) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// All three values are sent as given. Success reports null through the listener field,
		// with no login check.
		params.put("typeName", typeName);
		params.put("medicationName", medicationName);
		params.put("time", time);
		RequestManager.post(
				"http://api.example//healthy/user/user_addMedicationRecord.action",
				"MedicationAdd", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("success")) {
								listener.onSuccess(null);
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

	// 获取随访列表
	public void getFollowList(Integer start, Integer end) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// start and end follow the same rule as in getMedicationList: both must be non-null.
		params.put("end", end.toString());
		params.put("start", start.toString());
		RequestManager.post(
				"http://api.example//healthy/followUp/follow_getFollowUpList.action",
				"FollowList", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("success")) {
								JSONObject result = json.getJSONObject("result");
								if (!LoginUnuseHandle
										.isLoginUser(result, listener))
									return;
								// The rows become MFollow objects. The same model is used when
								// sending and when reading a single follow-up.
								List<Object> datas = JSONUtils.toJSONArray(
										result.getJSONArray("rows"),
										MFollow.class);
								listener.onSuccess(datas);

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

	// 增加随访记录
	public void addFollow(MFollow m) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// m must be non-null, because its fields are read directly. deptId is the only field left
		// out when null; the others are put even when null.
		params.put("disease", m.disease);
		if (m.deptId != null)
			params.put("deptId", m.deptId.toString());
		params.put("deptName", m.deptName);
		params.put("doctor", m.doctor);
		params.put("startDate", m.startDate);
		params.put("endDate", m.endDate);
		// freq and freqUnit go out under the keys frequencyNum and frequencyUnit.
		params.put("frequencyNum", m.freq);
		params.put("frequencyUnit", m.freqUnit);
		RequestManager.post(
				"http://api.example//healthy/followUp/follow_addFollowUp.action",
				"FollowAdd", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("success")) {
								listener.onSuccess(null);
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

	// 获得随访详情
	public void getFollowUpDetail(String id, final OnResultListener listener) {
		// 需要随访ID
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager.post(
				"http://api.example//healthy/followUp/follow_getFollowUpDetail.action",
				"FollowDetail", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("success")) {
								JSONObject result = json.getJSONObject("result");
								// The whole result is mapped onto one MFollow. No login check runs
								// before the mapping.
								Object m = JSONUtils.toObject(result,
										MFollow.class);
								listener.onSuccess(m);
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

	// 获取科室列表
	public void getDepartmentList(final OnResultListener listener) {
		// 需要登录后的用户id，以验证
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager.post(
				"http://api.example//healthy/followUp/follow_getDepartmentList.action",
				"FollowAdd", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {
								JSONObject result = obj.getJSONObject("result");
								// The rows become MSimpleModel objects, the same model used for
								// picture types and doctor levels.
								List<Object> datas = JSONUtils.toJSONArray(
										result.getJSONArray("rows"),
										MSimpleModel.class);
								listener.onSuccess(datas);
							} else {
								listener.onError(obj.getString("result"));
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
	 * 删除随访
	 * 
	 * @param id
	 *            随访id
	 * @param listener
	 */
	public void deleteFollowUp(String id, final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(
				"http://api.example//healthy/followUp/follow_deleteFollowUp.action",
				"FollowList", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");

							if (b) {
								// The response's result is not read on success, and the callback
								// receives null.
								listener.onSuccess(null);
							} else {
								if (listener != null)
									listener.onError(obj
											.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null)
								listener.onError("解析出错");
						}

					}

					@Override
					public void requestError(VolleyError e) {
						if (listener != null)
							listener.onError(HandleVolleyError.handlerError(e));
					}
				});
	}

	/**
	 * 模块详细信息(模块的开启和关闭)
	 * 
	 * @param listener
	 */
	public void getmoduleDetails(final OnResultListener listener) {
		// No userId or token is sent; the switch list is requested with an empty RequestParams.
		RequestManager.post(
				"http://api.example//healthy/module/moduleDetails.action", "ModuleDetails",
				new RequestParams(), new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");

							if (b) {
								Map<String, Boolean> modules = new HashMap<String, Boolean>();
								JSONArray result = obj
										.getJSONObject("result")
										.getJSONArray("rows");
								// Each row maps its name to its status flag. If two rows share a
								// name, the later one wins, since HashMap.put replaces the value.
								// For example, A true followed by A false leaves A mapped to
								// false.
								for (int i = 0; i < result.length(); i++) {
									JSONObject temp = result.getJSONObject(i);
									modules.put(temp.getString("name"),
											temp.getBoolean("status"));
								}
								listener.onSuccess(modules);
							} else {
								listener.onError(obj.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null)
								listener.onError("解析出错");
						}
					}

					@Override
					public void requestError(VolleyError e) {
						if (listener != null)
							listener.onError(HandleVolleyError.handlerError(e));
					}
				});
	}

	/**
	 * 判断用户是否为会员
	 * 
	 * @param listener
	 */
	public void isVip(final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post("http://api.example//healthy/user/user_isVip.action",
				"ActWelcome", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");
							if (b) {
								JSONObject info = obj.getJSONObject("result");
								// isVip is read as a boolean and autoboxed to Boolean for
								// onSuccess. A missing flag reports the parse-error message rather
								// than false.
								boolean _vip = info.getBoolean("isVip");
								listener.onSuccess(_vip);
							} else {
								listener.onError(obj.getString("result"));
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
	 * 获得一个科室下一页的Doctors列表[list中为MDoctor]
	 * 
	 * @param hospitalId
	 * @param deptId
	 * @param subspecialtyId
	 * @param levelId
	 * @param page
	 * @param listener
	 */
	public void getDoctorList(int hospitalId, int deptId, int subspecialtyId,int levelId,
			int page, String forwardedId,final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// The ids, page and limit are sent as strings, while levelId is put as an int. limit fixes
		// the page size at 10 doctors.
		params.put("hospitalId", String.valueOf(hospitalId));
		params.put("deptId", String.valueOf(deptId));
		params.put("subspecialtyId", String.valueOf(subspecialtyId));
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(10));
		params.put("levelId", levelId);
		// forwardedId is optional and omitted when null.
		if (forwardedId != null) {
			params.put("forwardedId", forwardedId);
		}
		RequestManager
				.post("http://api.example//healthy/consult2/consult2_getDoctorList.action",
						"ChooseDoctorList", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									boolean b = json.getBoolean("success");
									if (b) {
										JSONObject result = json.getJSONObject("result");
										if (!LoginUnuseHandle.isLoginUser(result,
												listener))
											return;
										JSONArray json2 = result
												.getJSONArray("rows");
										List<Object> doctorList = JSONUtils
												.toJSONArray(json2, MDoctor.class);
										Map<String, Object> data = new HashMap<String, Object>();
										
										// name and hospitalId are copied only when name is
										// present. Once name is there, hospitalId is required: its
										// absence makes getInt throw, and the whole response
										// becomes the parse-error message. The list entry is
										// always present.
										if (!result.isNull("name")) {
											String deptName = result.getString("name");
											data.put("name", deptName);
											int hosId = result.getInt("hospitalId");
											data.put("hospitalId", hosId);
										}
										data.put("list", doctorList);
										listener.onSuccess(data);
									} else {
										listener.onError(json
												.getString("result"));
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
	 * 获取系统选中医生列表
	 * 
	 * @param hospitalId
	 * @param departmentId
	 * @param listener
	 */
	public void getTeamDoctorList(int hospitalId, int departmentId,int subspecialtyId,int levelId,
			int page, final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// Same parameters as getDoctorList minus forwardedId, and the same response parsing, but a
		// different endpoint.
		params.put("hospitalId", String.valueOf(hospitalId));
		params.put("deptId", String.valueOf(departmentId));
		params.put("subspecialtyId", String.valueOf(subspecialtyId));
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(10));
		params.put("levelId", levelId);
		RequestManager
				.post("http://api.example//healthy/consult2/consult2_getDoctorListForMore.action",
						"ChooseDoctorList", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									boolean b = json.getBoolean("success");
									if (b) {
										JSONObject result = json.getJSONObject("result");
										if (!LoginUnuseHandle.isLoginUser(result,
												listener))
											return;
										JSONArray json2 = result
												.getJSONArray("rows");
										List<Object> doctorList = JSONUtils
												.toJSONArray(json2, MDoctor.class);
										Map<String, Object> data = new HashMap<String, Object>();
										if (!result.isNull("name")) {
											String deptName = result.getString("name");
											data.put("name", deptName);
											int hosId = result.getInt("hospitalId");
											data.put("hospitalId", hosId);
										}
										data.put("list", doctorList);
										listener.onSuccess(data);
									} else {
										listener.onError(json
												.getString("result"));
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
	 * 进入咨询的科室选择页面时,需要进行此请求
	 * 
	 */
	public void getConsultDepartment(final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(
				"http://api.example//healthy/consult/consult_getDeptInfo.action",
				"ConsultDepartment", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean b = json.getBoolean("success");
							if (b) {
								JSONObject jresult = json.getJSONObject("result");
								if (!LoginUnuseHandle.isLoginUser(jresult,
										listener))
									return;
								JSONArray json2 = jresult
										.getJSONArray("departmentList");
								// Departments are built by hand rather than through JSONUtils.
								// deptId, deptName and subList are all required, so one malformed
								// department fails the whole response with the parse-error
								// message.
								List<MDepartment> data = new ArrayList<MDepartment>();
								for (int i = 0; i < json2.length(); i++) {
									JSONObject obj = json2.getJSONObject(i);
									MDepartment m = new MDepartment();
									m.deptId = obj.getInt("deptId");
									m.deptName = obj.getString("deptName");
									// getSubListMap, by contrast, drops only malformed sub-entries
									// and keeps the rest of the department.
									m.subList = getSubListMap(obj
											.getJSONArray("subList"));
									data.add(m);
								}
								// The callback receives a List<MDepartment> here, not the
								// List<Object> that the JSONUtils-based methods return.
								listener.onSuccess(data);
							} else {
								listener.onError(json.getString("result"));
							}

						} catch (Exception e) {
							listener.onError("解析出错");
						}

					}

					@Override
					public void requestError(VolleyError e) {
						listener.onError(HandleVolleyError.handlerError(e));
					}
				});

	}

	private List<Object> getSubListMap(JSONArray arr) {
		// Each entry is parsed in its own try block, so a bad entry is skipped and the rest kept.
		// For three entries where the second lacks subName, the list holds the first and third.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				MDepartmentSub m = new MDepartmentSub();
				JSONObject obj = arr.getJSONObject(i);
				m.subId = obj.getInt("subId");
				m.subName = obj.getString("subName");
				// add runs only after both fields are read, so a half-filled MDepartmentSub never
				// reaches the list.
				list.add(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * 获得所有城市的,省,医院的信息
	 * 
	 * @param listener
	 */
	public void getConsultHospitalList(final OnResultListener listener) {
		// No RequestParams are built here; this uses the post overload that takes only the URL,
		// tag and listener.
		RequestManager.post(
				"http://api.example//healthy/consult/consult_getHospitals.action",
				"ChooseDoctorList", new RequestListener() {
					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean b = json.getBoolean("success");
							if (b) {
								JSONObject jsonResult = json.getJSONObject("result");
								JSONArray json2 = jsonResult
										.getJSONArray("rows");
								// rows is three levels deep. Each row becomes an MCity, each entry
								// of its list a Country, and each innermost entry a Hospital. One
								// row with two second-level entries of three hospitals each yields
								// one MCity, two Country and six Hospital objects.
								List<MCity> cityList = new ArrayList<MCity>();
								for (int i = 0; i < json2.length(); i++) {
									JSONObject obj = json2.getJSONObject(i);
									MCity m = new MCity();
									m.name = obj.getString("name");
									JSONArray list = obj.getJSONArray("list");
									for (int j = 0; j < list.length(); j++) {
										JSONObject obj2 = list.getJSONObject(j);
										Country c = new Country();
										c.name = obj2.getString("name");
										// The Country is added to m before its hospitals are
										// filled. Both refer to the same object, so the hospitals
										// still end up under m.
										m.list.add(c);
										JSONArray list2 = obj2
												.getJSONArray("list");
										for (int k = 0; k < list2.length(); k++) {
											JSONObject obj3 = list2
													.getJSONObject(k);
											Hospital h = new Hospital(obj3);
											c.list.add(h);
										}
									}
									cityList.add(m);
								}
								listener.onSuccess(cityList);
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
	 * 获得医生简介
	 * 
	 * @param doctorId
	 * @param listener
	 */
	public void getDoctorInfo(String doctorId, final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// The doctor id goes out under the generic key id.
		params.put("id", doctorId);
		RequestManager
				.post("http://api.example//healthy/consult2/consult2_getDoctorInfo.action",
						"ConsultDoctorDetail", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									boolean b = json.getBoolean("success");
									if (b) {
										JSONObject jsonResult = json
												.getJSONObject("result");
										if (!LoginUnuseHandle.isLoginUser(
												jsonResult, listener))
											return;
										// After the login check, the whole result is mapped onto
										// one MDoctor.
										Object m = JSONUtils.toObject(
												jsonResult, MDoctor.class);
										listener.onSuccess(m);
									} else {
										listener.onError(json
												.getString("result"));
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
	 * 更换接诊医生
	 * 
	 * @param consultId
	 * @param forwardedId
	 * @param listener
	 */
	public void changeDoctor(String consultId, String forwardedId,
			final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("forwardedId", forwardedId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(
				"http://api.example//healthy/consult2/consult2_changeDoctor.action",
				"ConsultChooseDoctorList", params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean b = json.getBoolean("success");
							if (b) {
								JSONObject jsonResult = json
										.getJSONObject("result");
								if (!LoginUnuseHandle.isLoginUser(jsonResult,
										listener))
									return;
								// result.message is required and delivered as a string. If it is
								// missing, the parse-error message is reported instead.
								listener.onSuccess(jsonResult
										.getString("message"));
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
	 * 根据医院ID,查询医院中的等级
	 * 
	 * @param hospitalId
	 * @param listener
	 */
	public void getLevel(String hospitalId, final OnResultListener listener) {
		// Built with the single-pair RequestParams constructor, so only hospitalId is sent,
		// without userId or token, and the tag is empty.
		RequestManager.post(
				"http://api.example//healthy/consult2/consult2_getDoctorLevelByHospId.action",
				"", new RequestParams("hospitalId", hospitalId),
				new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean b = json.getBoolean("success");
							if (b) {
								JSONArray list = json.getJSONObject("result")
										.getJSONArray("rows");
								List<Object> datas = JSONUtils.toJSONArray(
										list, MSimpleModel.class);
								listener.onSuccess(datas);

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
						// Network failures report a fixed internal-server-error text instead of
						// the message from HandleVolleyError.
						listener.onError("内部服务器错误");
					}
				});
	}

	/**
	 * 标示对话为已读
	 * 
	 * @param conversationId
	 */
	public void updateConsultRecordAttr(String conversationId,
			final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// The conversation id goes out under the key id, with an empty tag.
		params.put("id", conversationId);
		RequestManager
				.post("http://api.example//healthy/consult2/consult2_updateConsultRecordAttr.action",
						"", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									boolean b = json.getBoolean("success");
									if (b) {
										JSONObject jsonResult = json
												.getJSONObject("result");
										if (!LoginUnuseHandle.isLoginUser(
												jsonResult, listener))
											return;
										// 标示对话为已读,不再进行处理
										listener.onSuccess("");
									} else {
										listener.onError(json
												.getString("result"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									listener.onError("解析出错");
								}
							}

							@Override
							public void requestError(VolleyError e) {
								// handlerError is called but its text is not passed on, so the
								// listener gets no callback for a network failure.
								HandleVolleyError.handlerError(e);
							}
						});
	}

	/**
	 * 获得对话未读数量
	 * 
	 * @param listener
	 */
	public void getCosultNumber(final OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager
				.post("http://api.example//healthy/consult2/consult2_getCosultNumber.action",
						"firstPage", params, new RequestListener() {

							@Override
							public void requestSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									boolean b = json.getBoolean("success");
									if (b) {
										JSONObject jsonResult = json
												.getJSONObject("result");
										// onSuccess receives the count as an Integer only when
										// number is present and non-null. An unsuccessful
										// envelope, a missing number, a parse error or a network
										// failure produces no callback.
										if (!jsonResult.isNull("number")) {
											// 返回对话未读记录数
											listener.onSuccess(jsonResult
													.getInt("number"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void requestError(VolleyError e) {
								HandleVolleyError.handlerError(e);
							}
						});
	}

	// 获得体理指标
	public void getSingsData(int type, int page,
			final OnResultListener listener) {

		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// type, page and the fixed limit of 10 are put as ints, unlike the string-converted paging
		// in getDoctorList.
		params.put("type", type);
		params.put("page", page);
		params.put("limit", 10);
		RequestManager.post(
				"http://api.example//healthy/physicalSign/physicalSign_getSingsData.action", "",
				params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean b = json.getBoolean("success");
							if (b) {
								JSONObject jsonResult = json
										.getJSONObject("result");
								if (!LoginUnuseHandle.isLoginUser(jsonResult,
										listener))
									return;
								// The rows become MBodyQuality records. Catching Exception turns
								// any mapping failure into the parse-error message without a stack
								// trace.
								List<Object> data = JSONUtils.toJSONArray(
										jsonResult.getJSONArray("rows"),
										MBodyQuality.class);
								// 体理指标数据
								listener.onSuccess(data);
							} else {
								listener.onError(json.getString("result"));
							}
						} catch (Exception e) {
							listener.onError("解析出错");
						}
					}

					@Override
					public void requestError(VolleyError e) {
						listener.onError(HandleVolleyError.handlerError(e));
					}
				});

	}

	// 保存体理数据
	public void addSignsData(int type, Integer type1, String pulse_ax,
			String bloodSugar, String sbp, String dbp, String mt,
			final OnResultListener listener) {

		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("type", type);
		// Every measurement field is put whether or not it is null. pulse_ax goes out as
		// pulseRate, bloodSugar as bloodGlucose, sbp as systolic, dbp as diastolic and mt as
		// measureTime.
		params.put("pulseRate", pulse_ax);
		params.put("measureTime", mt);
		params.put("type1", type1);
		params.put("bloodGlucose", bloodSugar);
		params.put("systolic", sbp);
		params.put("diastolic", dbp);
		RequestManager.post(
				"http://api.example//healthy/physicalSign/physicalSign_addSignsData.action", "",
				params, new RequestListener() {

					@Override
					public void requestSuccess(String response) {

						try {
							JSONObject obj = new JSONObject(response);
							boolean b = obj.getBoolean("success");
							if (b) {
								JSONObject json = obj.getJSONObject("result");
								// The login check runs before success is reported, and success
								// carries null.
								if (!LoginUnuseHandle.isLoginUser(json,
										listener))
									return;
								listener.onSuccess(null);
							} else {
								listener.onError(obj.getString("result"));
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

}
