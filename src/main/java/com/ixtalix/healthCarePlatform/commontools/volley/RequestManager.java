/*
 * Sends POST requests through one shared Volley queue and hands each result to a RequestListener.
 * post and postHttp differ only in their timeout, and both pass a PostRequest to add, which sets
 * the tag, turns off caching and allows a single attempt. PostRequest sends plain fields as a
 * URL-encoded form, or builds a multipart body itself when RequestParams holds at least one file.
 */
package com.ixtalix.healthCarePlatform.commontools.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.ixtalix.healthCarePlatform.commontools.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 所有接口都以 POST 表单请求，结果在主线程以字符串交给 RequestListener
 */
public class RequestManager {
	/**
	 * Timeouts in milliseconds: 15 seconds for normal calls and 60 for postHttp.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static final int HTTP_TIMEOUT = 60 * 1000;

	private static RequestQueue mQueue;
	private static Context mQueueContext;

	/**
	 * Builds the queue lazily. It rebuilds it, stopping the old one, whenever App.getContext
	 * returns a different object from the one it was built with. The method is synchronized so
	 * that parallel callers do not create two queues.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		Context context = App.getContext();
		if (mQueue == null || mQueueContext != context) {
			if (mQueue != null) {
				mQueue.stop();
			}
			mQueue = Volley.newRequestQueue(context);
			mQueueContext = context;
		}
		return mQueue;
	}

	public static void post(String url, Object tag, RequestListener listener) {
		post(url, tag, new RequestParams(), listener);
	}

	public static void post(String url, Object tag, RequestParams params, RequestListener listener) {
		add(new PostRequest(url, params, listener), tag, TIMEOUT);
	}

	/**
	 * 耗时长的提交，等待更久
	 */
	public static void postHttp(String url, Object tag, RequestParams params, RequestListener listener) {
		add(new PostRequest(url, params, listener), tag, HTTP_TIMEOUT);
	}

	public static void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	private static void add(Request<String> request, Object tag, int timeout) {
		request.setTag(tag);
		request.setShouldCache(false);
		// Zero retries means one attempt that fails once the timeout passes, so the 1f backoff
		// multiplier has no effect.
		request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
		getRequestQueue().add(request);
	}

	private static class PostRequest extends Request<String> {
		private static final String BOUNDARY = "----HealthCarePlatformBoundary";
		private final RequestParams mParams;
		private final RequestListener mListener;

		PostRequest(String url, RequestParams params, final RequestListener listener) {
			// Volley's error callback is forwarded to the same listener that receives successes in
			// deliverResponse.
			super(Method.POST, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.requestError(error);
				}
			});
			mParams = params;
			mListener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			// Returned as is; when there are no files, Volley's default body encodes this map as a
			// URL-encoded form.
			return mParams.params;
		}

		@Override
		public String getBodyContentType() {
			if (mParams.hasFiles()) {
				return "multipart/form-data; boundary=" + BOUNDARY;
			}
			return super.getBodyContentType();
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (!mParams.hasFiles()) {
				return super.getBody();
			}
			try {
				// The whole body, files included, is built in memory: text fields first, then one
				// part per file, then the closing boundary. A text field age=30 becomes a boundary
				// line, a Content-Disposition line with name="age", a blank line, then 30.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (Map.Entry<String, String> entry : mParams.params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
				for (Map.Entry<String, List<File>> entry : mParams.files.entrySet()) {
					for (File file : entry.getValue()) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
								+ entry.getKey() + "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						writeFile(file, out);
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				return out.toByteArray();
			} catch (IOException e) {
				// Read failures come out as an unchecked exception, because getBody can only
				// declare AuthFailureError.
				throw new RuntimeException(e);
			}
		}

		private static void writeFile(File file, ByteArrayOutputStream out) throws IOException {
			// Copies the file in 8 KB chunks, and the stream is closed in finally even when a read
			// fails.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String body;
			try {
				// The charset comes from the Content-Type header and defaults to UTF-8; an unknown
				// charset name falls back to the platform default.
				body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				body = new String(response.data);
			}
			return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String response) {
			mListener.requestSuccess(response);
		}
	}
}
