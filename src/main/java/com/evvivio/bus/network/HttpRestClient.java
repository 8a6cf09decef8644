/*
 * Sends HTTP requests by two routes. Asynchronous get/post go through one shared AsyncHttpClient
 * and report to a response handler. Blocking get/post build a fresh Apache DefaultHttpClient and
 * return a Resp made by parseResult. Both routes share one persistent cookie store, prefix
 * relative paths with the base URL, and check connectivity first. Offline, the async route fails
 * the handler immediately, and the blocking route returns parseResult(CODE_NETUNCONNECT).
 */
package com.evvivio.bus.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evvivio.bus.ContactApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络层逻辑
 */
public class HttpRestClient {

    /**
     * Shared by every async call, so a timeout, cookie store or header set during one call stays
     * on the client for later calls.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Backed by the application context; both the async client and each blocking client use it, so
     * cookies received on one route are sent on the other.
     */
    private static PersistentCookieStore myCookieStore = new PersistentCookieStore(ContactApplication.instance);

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String absoluteurl = getAbsoluteUrl(url);
        Log.i("getUrl:", absoluteurl);
        if (params != null) {
            Log.i("getParams:", params.toString());
        }
        // When offline, the handler's failure callback runs synchronously on the calling thread
        // instead of on a network thread.
        if (networkAvailable()) {
            client.setCookieStore(myCookieStore);
            client.setTimeout(100);
            client.get(absoluteurl, params, responseHandler);
        } else {
            networkUnAvailable(responseHandler);
        }

    }

    /**
     * head is iterated without a null check, so callers must pass a map, which may be empty.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, HashMap<String, String> head) {
        String absoluteurl = getAbsoluteUrl(url);
        Log.i("getUrl:", absoluteurl);
        if (params != null) {
            Log.i("getParams:", params.toString());
        }
        if (networkAvailable()) {
            client.setCookieStore(myCookieStore);
            client.setTimeout(100);
            Iterator<String> iter = head.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = head.get(key);
                client.addHeader(key, val);
            }
            client.get(absoluteurl, params, responseHandler);
        } else {
            networkUnAvailable(responseHandler);
        }

    }

    /**
     * Blocks the calling thread until the response is read; on Android that thread must not be the
     * main thread.
     */
    public static Resp get(String url, HashMap<String, String> head, RequestParams params) {
        String result = "";
        String absoluteurl = getAbsoluteUrl(url);
        if (networkAvailable()) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.setCookieStore(myCookieStore);
            // Query parameters are encoded into the URL, since HttpGet carries no body.
            HttpGet httpGet = new HttpGet(AsyncHttpClient.getUrlWithQueryString(true, absoluteurl, params));
            httpGet.setHeader("Accept", "application/json");
            Iterator<String> iter = head.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = head.get(key);
                httpGet.addHeader(key, val);
            }
            try {
                HttpResponse response = httpClient.execute(httpGet);

                // Only a 200 body is read. Any other status, or an IOException, leaves result as
                // "", which parseResult fails to parse as JSON, so the Resp comes back
                // unsuccessful.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity, "UTF-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return parseResult(HttpCode.CODE_NETUNCONNECT);
        }
        return parseResult(result);

    }

    /**
     * Same as the async GET with headers, but sends params as the request body; head must be
     * non-null.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, HashMap<String, String> head) {
        String absoluteurl = getAbsoluteUrl(url);
        Log.i("postUrl:", absoluteurl);
        if (params != null) {
            Log.i("params:", params.toString());
        }
        if (networkAvailable()) {
            client.setTimeout(100);
            client.setCookieStore(myCookieStore);
            Iterator<String> iter = head.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = head.get(key);
                client.addHeader(key, val);
            }
            client.post(absoluteurl, params, responseHandler);
        } else {
            networkUnAvailable(responseHandler);
        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String absoluteurl = getAbsoluteUrl(url);
        Log.i("postUrl:", absoluteurl);
        if (params != null) {
            Log.i("params:", params.toString());
        }
        if (networkAvailable()) {
            client.setTimeout(100);
            client.setCookieStore(myCookieStore);
            client.post(absoluteurl, params, responseHandler);
        } else {
            networkUnAvailable(responseHandler);
        }
    }

    /**
     * A null params sends an empty form body; head is iterated unchecked and must be non-null.
     */
    public static Resp post(String url, Map<String, String> head, final Map<String, String> params) {
        String absoluteurl = getAbsoluteUrl(url);
        String result = "";
        if (!networkAvailable())
            return parseResult(HttpCode.CODE_NETUNCONNECT);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (params != null) {
            Iterator iter = params.entrySet().iterator();

            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        HttpEntity getEntity = null;
        try {
            // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
            getEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.setCookieStore(myCookieStore);
            HttpPost httpPost = new HttpPost(absoluteurl);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setEntity(getEntity);
            // 加入http head
            Iterator<String> iter = head.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = head.get(key);
                httpPost.addHeader(key, val);
            }
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseResult(result);

    }

    /**
     * Reads the server envelope keyed by "errorCode", a string, unlike the int "status" that
     * BasicHttpListener reads. "0" marks success and copies "data" if present. "51008" marks the
     * token invalid and broadcasts. Any other value is stored as the result code, so
     * {"errorCode":"1302"} gives success false with code "1302".
     */
    private static Resp parseResult(String result) {
        Resp resp = new Resp();
        // 手机网络不可用
        if (HttpCode.CODE_NETUNCONNECT.equals(result)) {
            resp.setSuccess(false);
            resp.setResMessage("手机无法访问网络，请检查本地网络连接");
        }

        // 服务器返回异常
        if ("".equals(result))
            ;
        // 服务器返回正常
        JSONObject jo = new JSONObject();
        try {
            jo = new JSONObject(result);
            // Throws when errorCode is absent, sending a body with no errorCode to the catch block
            // as a failure.
            String code = jo.getString("errorCode");
            if ("0".equals(code)) {
                resp.setSuccess(true);
                if (jo.has("data")) {
                    resp.setObj(jo.get("data"));
                }
            } else if ("51008".equals(code)) {
                resp.setSuccess(false);
                resp.setTokenValid(false);

                Intent intent = new Intent(ContactApplication.ACTION_TOKEN_UNVALID);
                ContactApplication.instance.sendBroadcast(intent);

            } else {
                resp.setSuccess(false);
                resp.setResCode(jo.getString("errorCode"));
            }
        } catch (JSONException e) {
            // jo is still the empty object here if the body itself failed to parse, so
            // has("errorCode") is false and no code is set.
            resp.setSuccess(false);
            try {
                if (jo.has("errorCode")) {
                    resp.setResCode(jo.getString("code"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return resp;
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        if (!relativeUrl.contains("http://"))
            relativeUrl = System.getProperty("bus.server", "http://api.busapp.example") + relativeUrl;
        return relativeUrl;
    }

    /**
     * Treats no active network as offline; connecting counts as available, so a request may still
     * start before the link is up.
     */
    private static boolean networkAvailable() {
        ConnectivityManager cManager = (ConnectivityManager) ContactApplication.instance.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnectedOrConnecting();
        }
    }

    /**
     * Mimics an HTTP failure with status 404, no headers or body, and a NoRouteToHostException as
     * the cause.
     */
    private static void networkUnAvailable(AsyncHttpResponseHandler responseHandler) {
        responseHandler.onFailure(404, null, null, new NoRouteToHostException());
    }
}
