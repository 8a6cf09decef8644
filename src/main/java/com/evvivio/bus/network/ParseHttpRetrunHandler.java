/*
 * Response handler for the async HTTP library that starts its own request: each constructor stores
 * the listener and immediately passes itself to HttpRestClient for a GET or POST, with optional
 * headers. When the library calls back, onSuccess turns the body into a JSONObject, or null when
 * the body is empty, and passes it on. Socket and connect-timeout errors are reported as
 * HttpCode.NET_ERROR, and everything else as UNKOWN_EXCEPTION.
 */
package com.evvivio.bus.network;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class ParseHttpRetrunHandler extends AsyncHttpResponseHandler {

    /**
     * May be null; then a success is only logged and a failure is ignored.
     */
    IHttpListener mHttpListener;
    
    /**
     * Takes no type argument, so it always posts.
     */
    public ParseHttpRetrunHandler(String url, RequestParams params, IHttpListener listen) {    	
    	mHttpListener = listen;
        HttpRestClient.post(url, params, this);
    }
    
    public ParseHttpRetrunHandler(String url, RequestParams params, IHttpListener listen, RequestType type) {    	
    	mHttpListener = listen;
    	if(type == RequestType.GET){
    		HttpRestClient.get(url, params, this);
    	}else{
    		HttpRestClient.post(url, params, this);    		
    	}
    }
    
    public ParseHttpRetrunHandler(String url, RequestParams params, IHttpListener listen, RequestType type,HashMap<String, String> head) {    	
    	mHttpListener = listen;
    	if(type == RequestType.GET){
    		HttpRestClient.get(url, params, this,head);
    	}else{
    		HttpRestClient.post(url, params, this,head);    		
    	}
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    	// A success without a body (as 204) comes with a null responseBody, read as empty.
    	String response = responseBody == null ? "" : new String(responseBody);
        Log.i("Response:", response);
        if (mHttpListener != null) {
            try {
                if(TextUtils.isEmpty(response)){
                	mHttpListener.onHttpSuccess(null);
                }else{
                	mHttpListener.onHttpSuccess(new JSONObject(response));
                }
            } catch (Exception e) {
            	// A body that is not valid JSON, or an exception from the listener, comes here
            	// with status 0. A JSONException is neither a SocketException nor a
            	// ConnectTimeoutException, so it is reported as UNKOWN_EXCEPTION.
            	onFailure(0, null, null, e);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] arg2,
    		Throwable e) {
        if (mHttpListener != null) {
            try {
            	if(e instanceof SocketException){
					mHttpListener.onHttpFailure(HttpCode.NET_ERROR, e);
				}else if(e instanceof ConnectTimeoutException){
					mHttpListener.onHttpFailure(HttpCode.NET_ERROR, e);
				}else{
					mHttpListener.onHttpFailure(HttpCode.UNKOWN_EXCEPTION, e);
				}
            } catch (Exception e1) {
            	// Exceptions from the listener's failure callback are printed and swallowed, so
            	// they do not propagate into the HTTP library.
            	e1.printStackTrace();
            }
        }
    }

    public static enum RequestType{
    	POST,GET
    }
}
