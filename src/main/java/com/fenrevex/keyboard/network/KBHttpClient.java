/*
 * Holds the state shared with HttpRequestThread: the mRequstMac value, the isCanceled flag and the
 * callback given at construction. Apart from InputStreamToByte and setCanceled, each method
 * forwards its arguments plus a fixed integer to a static cL or cV method of JniLib1504691722,
 * casting cL's result to the declared return type.
 */
package com.fenrevex.keyboard.network;

import android.app.Activity;
import android.content.res.AssetManager;

import com.bangcle.andJni.JniLib1504691722;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class KBHttpClient 
{
	private static DefaultHttpClient httpClient;  
    /**
     * Static, so each new KBHttpClient overwrites it with its own activity's AssetManager.
     */
    private static AssetManager mAssetManager;
    private Activity activity;
    private static HttpParams httpParameters;
    private final int HTTP_READ_BUF_SIZE = 20 * 1024;
    protected static final long TIMEOUT = 60*1000;//设置请求超时60秒钟   
    protected String mRequstMac;
    /**
     * Set only through setCanceled; HttpRequestThread checks it before most callbacks and drops
     * the result while it is true.
     */
    protected boolean isCanceled = false;
    private KBHttpEventCallBack mNetCallBack;
    private static final String CHARSET = "UTF-8"; 

    public KBHttpClient(Activity activity,KBHttpEventCallBack mNetCallBack) 
    {
    	super();
        this.activity = activity;
        this.mNetCallBack = mNetCallBack;
        mAssetManager = activity.getAssets();
    }
    
    // 取消网络访问请求
    public void setCanceled(boolean isCanceled)
    {
    	this.isCanceled = isCanceled;
    }

    final byte[] InputStreamToByte(InputStream is) throws IOException
    {
         // Reads one byte per read() call until -1; an empty stream yields a zero-length array,
         // and the caller's stream is left open.
         ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
         int ch;
         while ((ch = is.read()) != -1) 
         {
             bytestream.write(ch);
         }
         byte imgdata[] = bytestream.toByteArray();
         bytestream.close();
         return imgdata;
    }

    /**
     * decoding result 
     */
    final String decodingResult(String result, String mac)
    {
    	// A result from cL that is not a String throws ClassCastException here.
    	return (String) JniLib1504691722.cL(new Object[]{this, result, mac, 321});
    }
    
    /**
     * http json data encryption
     */
    final List<NameValuePair> encryptJSon(String jsonData) throws Exception 
    {			
    	// The cast is unchecked, so element types are not verified; HttpRequestThread adds the
    	// result with addAll.
    	return (List<NameValuePair>) JniLib1504691722.cL(new Object[]{this, jsonData, 322});
    }    
    
    public void OnHttpReceived(int errId, int errCode, int sessionId) 
    {
    	JniLib1504691722.cV(new Object[]{this, errId, errCode, sessionId, 315});
    }
        
    protected void coloseReponse(HttpEntity rspLog) 
    {
    	JniLib1504691722.cV(new Object[]{this, rspLog, 316});
    }
    
    /**
     * 获取HttpClient对象方法
     */
    public synchronized DefaultHttpClient getHttpsClient() 
    {
        // Synchronized on this client, so concurrent request threads obtain the HTTP client one at
        // a time.
        return (DefaultHttpClient) JniLib1504691722.cL(new Object[]{this, 317});
    }
    
    /**
     * post
     * @param httpTaskId
     * @param url
     * @param params
     */
    public void post(final int httpTaskId, final String url, final List<NameValuePair> params)
    {
        JniLib1504691722.cV(new Object[]{this, httpTaskId, url, params, 320});
    }
    
    public void onHttpFail(int httpTaskId, KBHttpEventCallBack.HttpRetId errId, String failMsg)
    {
    	// Called on the request thread from HttpRequestThread, not on the UI thread.
    	JniLib1504691722.cV(new Object[]{this, httpTaskId, errId, failMsg, 318});
    }
    
    public void onHttpSuccess(int httpTaskId, Object retObj)
    {
    	JniLib1504691722.cV(new Object[]{this, httpTaskId, retObj, 319});
    }
}
