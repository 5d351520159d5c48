/*
 * Wraps the health-content endpoints. Each public method builds form parameters and hands them to
 * post, which sends them with RequestManager and turns the JSON reply into a result for an
 * OnResultListener. A reply with success true yields result.rows, converted either to MNews
 * objects or, through toMaps, to nested maps of strings. success false passes the result text to
 * onError, and parse or network failures also end in onError. getCommendNews and
 * getKnowledgeByType take their listener as an argument; every other method uses the field, so
 * setResultListener must be called before them.
 */
package com.ixtalix.healthCarePlatform.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.HandleVolleyError;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestListener;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestParams;
import com.ixtalix.healthCarePlatform.model.MNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverService {

	private static final String URL = "http://api.example//healthy/";

	/**
	 * The field is read when a request is made and captured by post, so changing it later does not
	 * redirect requests already sent.
	 */
	private OnResultListener listener;

	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 首页推荐资讯（轮播图），每项含 newsId、path
	 */
	public void getCommendNews(OnResultListener listener) {
		// Uses the listener passed in, not the field; rows arrive as a list of maps.
		post("news/news_getCommendNews.action", "Discover", new RequestParams(), false, listener);
	}

	/**
	 * 资讯列表
	 */
	public void getAllNews(int page, int limit) {
		// isNews is true here only, so rows become MNews objects; one row without an id fails the
		// whole reply.
		post("news/news_getAllNews.action", "NewsList", pageParams(page, limit), true, listener);
	}

	/**
	 * 健康生活列表
	 */
	public void getAllHealthLife(int page, int limit) {
		post("news/news_getAllHealthLife.action", "HealthyAnswer", pageParams(page, limit), true, listener);
	}

	/**
	 * 某一分类的问答，每项含 ask、answer
	 */
	public void getAskAnswer(String categoryId, int page, int limit) {
		// categoryId goes alongside page and limit in the same parameter set.
		RequestParams params = pageParams(page, limit);
		params.put("categoryId", categoryId);
		post("news/news_getAskAnswer.action", "HealthyAnswerDetail", params, false, listener);
	}

	/**
	 * 体检套餐，type：0 个人，1 团体
	 */
	public void getMedicalType(int type) {
		RequestParams params = new RequestParams();
		// type is sent as its decimal string, for example 1 becomes "1".
		params.put("type", String.valueOf(type));
		post("medicalPackage/medicalPackage_getMedicalType.action", "ExaminationPackage", params, false, listener);
	}

	/**
	 * 某一类知识（1 疾病，2 指标，3 术语），每项含 belong 及 data（name、id）
	 */
	public void getKnowledgeByType(String type, OnResultListener listener) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		// Like getCommendNews, this reports to the listener argument rather than the field.
		post("knowledge/knowledge_getKnowledgeByType.action", "Knowledge", params, false, listener);
	}

	/**
	 * 全部知识库，每项含 typeName 及 typeData（departName、departData）
	 */
	public void getAllKnowledge() {
		post("knowledge/knowledge_getAllKnowledge.action", "KnowledgeBase", new RequestParams(), false, listener);
	}

	/**
	 * 搜索知识，每项含 name、id、type
	 */
	public void searchKnowledge(String keyword) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		post("knowledge/knowledge_searchKnowledge.action", "KnowledgeBaseSearch", params, false, listener);
	}

	/**
	 * Builds the shared paging parameters; for example, page 2 and limit 10 send page=2 and
	 * limit=10.
	 */
	private RequestParams pageParams(int page, int limit) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		return params;
	}

	/**
	 * result.rows 交给 listener：isNews 时为 MNews 列表，否则为 Map 列表
	 */
	private void post(String action, String tag, RequestParams params, final boolean isNews,
			final OnResultListener listener) {
		RequestManager.post(URL + action, tag, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// getBoolean throws when success is missing or not a boolean, and that lands
					// in the catch as a parse error.
					if (object.getBoolean("success")) {
						// rows must sit under a result object; if either is missing, a
						// JSONException reports a parse error instead of an empty list.
						JSONArray rows = object.getJSONObject("result").getJSONArray("rows");
						if (isNews) {
							List<MNews> list = new ArrayList<MNews>();
							for (int i = 0; i < rows.length(); i++) {
								list.add(new MNews(rows.getJSONObject(i)));
							}
							// The list is handed over as Object; the listener must cast it to a
							// list of MNews.
							listener.onSuccess(list);
						} else {
							listener.onSuccess(toMaps(rows));
						}
					} else {
						// On failure, the server's result text is passed straight to onError.
						listener.onError(object.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSON failure, including in MNews or toMaps, reports a fixed message
					// after printing the stack trace.
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError error) {
				// Network-level failures are turned into a message by HandleVolleyError before
				// reaching the listener.
				listener.onError(HandleVolleyError.handlerError(error));
			}
		});
	}

	/**
	 * 每个对象转成 Map：数组转成 Map 列表，其他值转成字符串
	 */
	private static List<Map<String, Object>> toMaps(JSONArray rows) throws JSONException {
		// Converts recursively, and each level yields a fresh list of HashMaps, so key order from
		// the JSON is not kept.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject obj = rows.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// Walks every key of the row; the value's type decides how it is stored.
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = obj.get(key);
				if (value instanceof JSONArray) {
					// Nested arrays recurse, so their elements must be objects too, or
					// getJSONObject throws and the whole reply fails.
					map.put(key, toMaps((JSONArray) value));
				} else if (value != JSONObject.NULL) {
					map.put(key, String.valueOf(value));
				}
			}
			list.add(map);
		}
		return list;
	}
}
