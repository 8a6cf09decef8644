/*
 * Static helpers that build and send HTTP GET and POST requests, either asynchronously by creating
 * a ParseHttpRetrunHandler that reports to an IHttpListener, or by calling HttpRestClient directly
 * and returning its Resp. GET overloads add values to the URL either as slash-separated path
 * segments or as a URL-encoded query string. POST overloads send values either as one JSON string
 * in a "params" field or as separate fields. Most Auth variants add the stored account's token as
 * a "token" header; one instead puts it in the body as "session", together with the app version,
 * which is read once and then cached.
 */
package com.evvivio.bus.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MoshiClient {
	/**
	 * Cached version name; null until getVersionName first runs, then reused by every later call.
	 */
	private static String version;
	
	/**
	 * Each param is appended followed by '/', so url "/line/detail/" with params 12 and "a"
	 * becomes "/line/detail/12/a/". No separator is added before the first param, so url needs its
	 * own trailing '/'. The request starts at once inside the handler's constructor, and the
	 * result reaches mListener.
	 */
	public static void runHttpGet(IHttpListener mListener,String url,Object ...params){
		StringBuilder u = new StringBuilder(url);
		if(params != null){
			for (Object param : params) {
				u.append(param).append('/');
			}
		}
		new ParseHttpRetrunHandler(u.toString(), null, mListener, ParseHttpRetrunHandler.RequestType.GET);
	}
	
	/**
	 * 
	 * @param mListener
	 * @param head
	 * @param url
	 * @param params 将参数连接到url后面
	 */
	public static void runHttpGet(IHttpListener mListener,HashMap<String, String> head, String url,Object ...params){
		// Builds the path the same way as the overload above; head is handed to the handler along
		// with the request.
		StringBuilder u = new StringBuilder(url);
		if(params != null){
			for (Object param : params) {
				u.append(param).append('/');
			}
		}
		new ParseHttpRetrunHandler(u.toString(), null, mListener, ParseHttpRetrunHandler.RequestType.GET, head);
	}
	
	/**
	 * 
	 * @param head
	 * @param url
	 * @param params 将参数连接到url后面
	 * @return
	 */
	public static Resp runHttpGet(HashMap<String, String> head, String url,Object ...params){
		StringBuilder u = new StringBuilder(url);
		if(params != null){
			for (Object param : params) {
				u.append(param).append('/');
			}
		}
		 // Unlike the listener overloads, the result comes back as the return value of
		 // HttpRestClient.get rather than through a callback.
		 return HttpRestClient.get(u.toString(), head,null);
	}
	
	/**
	 * 
	 * @param url
	 * @param params 将参数连接到url后面
	 * @return Resp 
	 */
	public static Resp runHttpGetAuth(String url,Object ...params){
		// Fresh header map holding only the stored account's token; loadUserAccount() must return
		// an account, or getToken is called on null.
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		return runHttpGet(head, url, params);
	}
	
	/**
	 * 
	 * @param mListener
	 * @param url
	 * @param params 将参数连接到url后面
	 */
	public static void runHttpGetAuth(IHttpListener mListener,String url,Object ...params){
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		runHttpGet(mListener, head, url,params);
	}
	
	public static void runHttpGetAuth(HashMap<String, String> head,String url,Object ...params){
		// Writes the token into the caller's map, so head must be mutable, and any existing
		// "token" entry is replaced.
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		runHttpGet(head,url,params);
	}
	
	/**
	 * 
	 * @param mListener
	 * @param url
	 * @param params 以键值对的形式添加参数
	 */
	public static void runHttpGet(IHttpListener mListener,String url,List<NameValuePair> params){
		// Pairs are joined as "&k=v" with v URL-encoded, and the leading '&' then becomes '?', so
		// [a=1, b=2] gives url + "?a=1&b=2". A non-null list must hold at least one pair, since
		// character 0 is replaced.
		StringBuilder u = new StringBuilder();
		if(params != null){
			for (NameValuePair p : params) {
				u.append('&').append(p.getName()).append('=').append(Uri.encode(p.getValue()));
			}
			u.setCharAt(0, '?');
		}
		u.insert(0, url);
		new ParseHttpRetrunHandler(u.toString(), null, mListener, ParseHttpRetrunHandler.RequestType.GET);
	}
	
	/**
	 * 
	 * @param mListener
	 * @param head
	 * @param url
	 * @param params 以键值对的形式添加参数
	 */
	public static void runHttpGet(IHttpListener mListener,String url,List<NameValuePair> params, HashMap<String, String> head){
		// Builds the same "?k=v&..." query as the overload above, so the same rule about non-empty
		// lists holds.
		StringBuilder u = new StringBuilder();
		if(params != null){
			for (NameValuePair p : params) {
				u.append('&').append(p.getName()).append('=').append(Uri.encode(p.getValue()));
			}
			u.setCharAt(0, '?');
		}
		u.insert(0, url);
		new ParseHttpRetrunHandler(u.toString(), null, mListener, ParseHttpRetrunHandler.RequestType.GET,head);
	}
	
	/**
	 * 
	 * @param url
	 * @param params 以键值对的形式添加参数
	 * @param head
	 * @return
	 */
	public static Resp runHttpGet(String url,List<NameValuePair> params, HashMap<String, String> head){
		StringBuilder u = new StringBuilder();
		if(params != null){
			for (NameValuePair p : params) {
				u.append('&').append(p.getName()).append('=').append(Uri.encode(p.getValue()));
			}
			u.setCharAt(0, '?');
		}
		u.insert(0, url);
		// params arrives as null in the Object... overload, so no '/' segments are appended to the
		// finished URL.
		return runHttpGet(head, u.toString(), (Object[]) null);
	}
	
	public static void runHttpGetWithAuth(IHttpListener mListener,String url,List<NameValuePair> params){
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		runHttpGet(mListener, url, params, head);
	}
	
	public static Resp runHttpGetWithAuth(String url,List<NameValuePair> params, HashMap<String, String> head){
		// The token is added to the caller's map, which must be mutable, before the query is
		// built.
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		return runHttpGet(url, params, head);
	}
	
	/**
	 * Gson turns requestValues into one JSON string that is sent as the single "params" field; for
	 * example, {a=1} is sent as params={"a":"1"}.
	 */
	public static void runHttpPost(IHttpListener listen,String url,Map<String, String> requestValues){
		new ParseHttpRetrunHandler(url, getParamsRequest(requestValues), listen, ParseHttpRetrunHandler.RequestType.POST);
	}
	
	public static void runHttpPost(IHttpListener listen,String url,Map<String, String> requestValues,HashMap<String, String> head){
		new ParseHttpRetrunHandler(url, getParamsRequest(requestValues), listen, ParseHttpRetrunHandler.RequestType.POST,head);
	}
	
	public static Resp runHttpPost(String url,Map<String, String> requestValues,Map<String, String> head) {
		 // The map values go to HttpRestClient.post as they are, with no JSON wrapping.
		 return HttpRestClient.post(url, head,requestValues);
	}
	
	public static Resp runHttpPostWithAuth(String url,
			Map<String, String> requestValues) {
		// Same JSON wrapping as getParamsRequest, but built as a Map because this
		// HttpRestClient.post call takes a map.
		Gson gson = new Gson();
		String paramsStr = gson.toJson(requestValues);
		Map<String, String> map = new HashMap<String, String>();
		map.put("params", paramsStr);
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		return HttpRestClient.post(url, head, map);
	}
	
	public static Resp runHttpPostWithAuthNoParams(String url,
			Map<String, String> requestValues) {
		// No token is attached: the header map stays empty, and the values are sent unwrapped.
		Map<String, String> head = new HashMap<String, String>();
		return HttpRestClient.post(url, head,requestValues);
	}
	
	public static Resp runHttpPostWithAuth(String url,
			Map<String, String> requestValues,Map<String, String> head) {
		// Puts the token into the caller's header map, so head must be mutable.
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		return HttpRestClient.post(url, head,requestValues);
	}

	
	/**
	 * Prebuilt RequestParams are sent as given, without the JSON "params" wrapping.
	 */
	public static void runHttpPost(IHttpListener listen,String url,RequestParams params,HashMap<String, String> head){
		new ParseHttpRetrunHandler(url, params, listen, ParseHttpRetrunHandler.RequestType.POST,head);
	}
	
	public static void runHttpPost(IHttpListener listen,String url,RequestParams params){
		new ParseHttpRetrunHandler(url, params, listen, ParseHttpRetrunHandler.RequestType.POST);
	}
	
	public static void runHttpPostWithAuth(IHttpListener listen,String url,
			Map<String, String> requestValues) {
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("token", MSPreferenceManager.loadUserAccount().getToken());
		runHttpPost(listen, url, requestValues,head);
	}
	
	public static void runHttpPostNotParams(IHttpListener listen,String url,
			Map<String, String> requestValues) {
		// getParamsRequestMap turns each map entry into its own form field instead of one JSON
		// "params" field.
		new ParseHttpRetrunHandler(url, getParamsRequestMap(requestValues), listen, ParseHttpRetrunHandler.RequestType.POST);
	}
	
	public static void runHttpPostNotParams(IHttpListener listen,String url,
			Map<String, String> requestValues,HashMap<String, String> head) {
		new ParseHttpRetrunHandler(url, getParamsRequestMap(requestValues), listen, ParseHttpRetrunHandler.RequestType.POST,head);
	}
	
	/**
	 * 传递值不再放于params中
	 * @param listen
	 * @param url
	 * @param requestValues
	 */
	public static void runHttpPostWithAuthNotParams(IHttpListener listen,String url,
			Map<String, String> requestValues) {
		// The header stays empty; the token travels in the body as "session", together with dt "2"
		// and the app version. These puts change the caller's map and overwrite any keys with the
		// same names, so the map must be mutable.
		HashMap<String, String> head = new HashMap<String, String>();
		requestValues.put("session", MSPreferenceManager.loadUserAccount().getToken());
		requestValues.put("dt", "2");
		requestValues.put("version", getVersionName());
		runHttpPostNotParams(listen, url, requestValues,head);
	}

	
	/**
	 * 将java对象转化成params格式
	 * @param paramsValues
	 * @return
	 */
	public static RequestParams getParamsRequest(Object paramsValues){
		// Gson accepts any object it can serialize, and a null argument becomes the text "null".
		// The JSON string is logged before it is stored under the "params" key.
		Gson gson = new Gson();
		String paramsStr = gson.toJson(paramsValues);
		Log.i("params string:", paramsStr);
		RequestParams params = new RequestParams();
		params.put("params", paramsStr);
		return params;
	}
	
	public static RequestParams getParamsRequestMap(Map<String, String> map){
		RequestParams params = new RequestParams();
		// A null map throws here. Entries are copied in the map's iteration order, which for a
		// HashMap is unspecified.
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();
			params.put(entry.getKey(), entry.getValue());
		}
		return params;
	}
	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public static String  getVersionName() {
		// Only the first call queries the PackageManager, and ContactApplication.instance must
		// already be set by then. If the app's own package is not found, "1.0" is cached instead,
		// so later calls return it too.
		if(version == null){
			// 获取packagemanager的实例
			PackageManager packageManager = ContactApplication.instance.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(ContactApplication.instance.getPackageName(), 0);
				version = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				version = "1.0";
			}
		}
		return version;
	}
}
