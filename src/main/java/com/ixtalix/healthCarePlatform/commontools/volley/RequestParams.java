/*
 * Collects form fields and files for RequestManager, whose PostRequest reads the package-private
 * maps directly. LinkedHashMap keeps insertion order, which becomes the order of fields in the
 * body, and putting a key again replaces its earlier value.
 */
package com.ixtalix.healthCarePlatform.commontools.volley;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数，值为 null 的参数不发送；含文件时按 multipart 上传
 */
public class RequestParams {
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final Map<String, List<File>> files = new LinkedHashMap<String, List<File>>();

	public RequestParams() {
	}

	public RequestParams(String key, String value) {
		put(key, value);
	}

	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, int value) {
		// The primitive overload always stores its value, while the Integer overload skips null.
		params.put(key, String.valueOf(value));
	}

	public void put(String key, Integer value) {
		if (value != null) {
			params.put(key, String.valueOf(value));
		}
	}

	public void put(String key, File file) {
		if (file != null) {
			files.put(key, Collections.singletonList(file));
		}
	}

	public void put(String key, List<File> fileList) {
		if (fileList != null) {
			// The list is copied, so later changes to the caller's list do not alter what is sent.
			files.put(key, new ArrayList<File>(fileList));
		}
	}

	boolean hasFiles() {
		for (List<File> list : files.values()) {
			if (!list.isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
