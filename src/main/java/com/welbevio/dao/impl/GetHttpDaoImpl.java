/*
 * Lazily created single instance that makes blocking HTTP calls with Apache DefaultHttpClient.
 * getJson posts to http_url plus an action path, getPostJson posts to a full URL, getGetJson
 * issues a GET to a full URL, and getImageBitmap decodes an image found at http_url plus a path.
 * The three string methods catch every exception and return "", so a caller cannot tell a failure
 * from an empty response. The outgoing JSON goes through jiami and the reply through jiemi, and
 * both return their argument unchanged.
 */
package com.welbevio.dao.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welbevio.util.Tools;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetHttpDaoImpl {
	
	/**
	 * Public and static, so it is shared by all calls and can be changed at runtime; it is joined
	 * to the action by plain concatenation, with no separator added.
	 */
	public static String http_url="http://service.example/";//服务器地址
	private static GetHttpDaoImpl gdi=null;
	//创建单例模式
	public static GetHttpDaoImpl getGDI()
	{
		// The instance is built on the first call and reused afterwards.
		if(gdi==null)
		{
			gdi=new GetHttpDaoImpl();
		}
		return gdi;
	}
	private GetHttpDaoImpl()
	{
		
	}
	
	
	/**
	 * 该方法用来向服务器发送一些数据，json封装了数据的数据
	 * action 请求的服务器的地址，json封装了数据
	 */
	public  String getJson(String action, JSONObject json)
	{
		String retSrc="";//返回的json串
		try {
			
			HttpPost request = new HttpPost(http_url+action);
    		// 如果传递参数个数比较多的话可以对传递的参数进行封装
    		if(json!=null)
    		{
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			// The JSON travels as one form field named "json", URL-encoded as UTF-8 so that
    			// non-ASCII text survives.
    			params.add(new BasicNameValuePair("json", this.jiami(json.toString())));
    			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
    			Tools.showLog("ht", "url="+request.getURI().toURL()+"?json="+json.toString());
    		}else{
			Tools.showLog("ht", "url="+request.getURI().toURL());
    		}
			// A new client is made for each request. The call blocks, and on Android network
			// access on the main thread throws, so this must run on a worker thread.
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			
			retSrc = EntityUtils.toString(httpResponse.getEntity());
			
			// The reply goes through jiemi only when a body was sent; a request with null json
			// returns the raw text.
			if(json!=null)
			{
				retSrc=this.jiemi(retSrc);
			}
        } catch (Exception e) {
        	Log.e("myerror",""+e.getMessage());
    	}
		Tools.showLog("ht", "返回:"+retSrc);
        return retSrc;
	}
	public  Bitmap  getImageBitmap(String url)
	{
		Bitmap pngBM = null;
		try
		{
			//  生成一个URL对象
			URL picUrl = new URL(http_url+url);
			InputStream is = picUrl.openStream();
			//  转换为Bitmap对象
			pngBM = BitmapFactory.decodeStream(is);
			is.close();
		}catch (Exception e) {
		}
		return pngBM;
	}
	public String jiami(String mingwen)
	{
		// Returns the input as is; jiemi does the same for replies.
		String miwen=mingwen;
		return miwen;
	}
	
	public String jiemi(String miwen)
	{
		String mingwen=miwen;
		return mingwen;
	}
	public String getGetJson(String action)
	{
		String retSrc="";
		try {
           // Unlike getJson, the action is used as the full URL, without the http_url prefix.
           HttpGet request = new HttpGet(action);
           Log.d("ht", "url="+request.getURI().toURL());
           HttpResponse httpResponse = new DefaultHttpClient().execute(request);
           retSrc = EntityUtils.toString(httpResponse.getEntity());
           Log.d("ht", "返回:"+retSrc);
		} catch (Exception e) {
		}
		return retSrc;
	}
	public  String getPostJson(String action, JSONObject json)
	{
		String retSrc="";
		try {
			
			HttpPost request = new HttpPost(action);
    		// 如果传递参数个数比较多的话可以对传递的参数进行封装
    		if(json!=null)
    		{
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("json", this.jiami(json.toString())));
    			
    			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
    		}else{
    			
			Log.d("ht", "url="+request.getURI().toURL());
    		}
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			
			retSrc = EntityUtils.toString(httpResponse.getEntity());
			
			if(json!=null)
			{
				retSrc=this.jiemi(retSrc);
			}
        } catch (Exception e) {
        	Log.e("myerror",""+e.getMessage());
    	}
		Log.d("ht", "返回:"+retSrc+"-----action:"+action);
        return retSrc;
	}
}
