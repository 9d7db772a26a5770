/*
 * Runs one form-encoded POST on its own thread and reports the outcome through the owning
 * KBHttpClient's onHttpFail or onHttpSuccess, keyed by httpTaskId. Parameters are copied into a
 * new list, with any pair named jsonData replaced by the pairs encryptJSon returns. An image
 * Content-Type is read as bytes and wrapped in a KBHttpBitmap; any other body goes through
 * decodingResult with mRequstMac and must parse as JSON before success is reported. Most callbacks
 * are skipped while the client's isCanceled flag is set, and coloseReponse runs in finally on
 * every path after the parameter step.
 */
package com.fenrevex.keyboard.network;

import com.fenrevex.keyboard.network.KBHttpEventCallBack.HttpRetId;
import com.fenrevex.keyboard.utils.KBBASE64EncoderForImage;
import com.fenrevex.keyboard.utils.KBHttpBitmap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class HttpRequestThread extends Thread 
{

	/**
	 * Owning client: supplies encryption, decoding, the HTTP client, the cancel flag and the
	 * result callbacks.
	 */
	final KBHttpClient outer;

	/**
	 * Raw list whose elements are cast to NameValuePair; any other element throws
	 * ClassCastException and is reported as EHttpResFailed.
	 */
	private final List parameters;

	private final String url;
	private final int httpTaskId;

	HttpRequestThread(KBHttpClient kbHttpClient, List params, String url, int httpTaskId) {
		super();
		outer = kbHttpClient;
		this.parameters = params;
		this.url = url;
		this.httpTaskId = httpTaskId;
	}

	@Override
	public void run() 
	{
		// Declared outside the tries so finally can pass coloseReponse whichever entity was
		// assigned last, request or response; it is still null if the empty-URL check returns
		// first.
		HttpEntity httpEntity = null;
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		String ret = "";
		long sTime = System.currentTimeMillis();

		try
		{
			for(int i=0; i<parameters.size(); i++)
			{
				String key = ((NameValuePair)parameters.get(i)).getName();
				if("jsonData".equals(key))
				{
					// A jsonData pair is never sent as is; it expands into however many pairs
					// encryptJSon builds from its value.
					nameValuePair.addAll(outer.encryptJSon(((NameValuePair)parameters.get(i)).getValue()));
				}
				else
				{
					nameValuePair.add((NameValuePair)parameters.get(i));
				}
			}
		}
		catch(Exception e)
		{
			// Any failure while building parameters ends the thread before network work, and the
			// finally below is not reached.
			e.printStackTrace();
			if (!outer.isCanceled) 
			{
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed, null);
			}
			return;
			
		}
		
		try 
		{
			// An empty URL is reported as a timeout, not a generic failure; a null url throws here
			// and ends in the generic Exception handler.
			if (url.equals("")) 
			{
				if (!outer.isCanceled) 
				{
					outer.onHttpFail(httpTaskId, HttpRetId.EHttpResTimerOut, null);
				}
				return;
			}
			// 1。 创建HttpEntity对象
			httpEntity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
			// 4。 创建请求对象
			HttpPost httppost = new HttpPost(url);
			// 5。 将HttpEntity对象放入到请求对象里
			httppost.setEntity(httpEntity);

			// Fresh params replace the request defaults: Expect: 100-continue is off so the body
			// goes out with the headers, and pool wait, connect and read timeouts are each 60000
			// ms.
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setUseExpectContinue(params, false);

			ConnManagerParams.setTimeout(params, 1000 * 60);
			HttpConnectionParams.setConnectionTimeout(params, 1000 * 60);
			// 设置请求数据接受超时时间为60s
			HttpConnectionParams.setSoTimeout(params, 1000 * 60);
			httppost.setParams(params);

			DefaultHttpClient httpClient = outer.getHttpsClient();

			
			long mstime = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(httppost);

			int retStatus = response.getStatusLine().getStatusCode();	
			int statusCode = response.getStatusLine().getStatusCode();

			// Any status other than 200, including other 2xx codes such as 204, counts as failure.
			if (statusCode != 200) 
			{

				if (!outer.isCanceled) {
					response.getStatusLine().getStatusCode();
				}
				
				if (!outer.isCanceled) 
				{
					outer.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed, null);
				}
				return;
			}

			httpEntity = response.getEntity();
			
			if (httpEntity == null) 
			{
				if (!outer.isCanceled) 
				{
					outer.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed, null);
				}
				return;
			}

			// 判断是否是图片类型
			if (response.getFirstHeader("Content-Type").getValue().toLowerCase().indexOf("image") >= 0) 
			{
				// The check above is a case-insensitive substring match, so image/png and
				// IMAGE/JPEG both land here; a response with no Content-Type header makes
				// getFirstHeader return null and ends in the generic Exception handler.
				byte[] byteBitmap = outer.InputStreamToByte(httpEntity.getContent());
				String bitmapPhoto = new KBBASE64EncoderForImage().encode(byteBitmap);
				
				if (!outer.isCanceled) 
				{
					outer.onHttpSuccess(httpTaskId, new KBHttpBitmap(bitmapPhoto));
				}
				return;
			}
			else // 是否普通字符json类型
			{
				
				String json = EntityUtils.toString(httpEntity, "UTF-8");
				
				// Every '<' becomes '+' before decoding, so "a<b" is decoded as "a+b".
				if(json.contains("<"))
				{
					json = json.replace('<', '+');
				}

				if (json.equals("") || json == null) 
				{
					outer.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed, "");
				}
				else
				{
					/*
					 * 进行解密,通过mRequstMac进行验证
					 */
					ret = outer.decodingResult(json, outer.mRequstMac);

					// The decoded text must be a JSON object holding a rspHead object with a rspCd
					// string; if any is missing, JSONException reaches the generic handler and a
					// 200 reply is reported as EHttpResFailed.
					JSONObject jsonObj = new JSONObject(ret);
					JSONObject jsonbook = null;
					jsonbook = jsonObj.getJSONObject("rspHead");
					String rspCd = jsonbook.getString("rspCd");

					if (!outer.isCanceled) 
					{
						// Success passes the decoded string ret, not the raw body.
						outer.onHttpSuccess(httpTaskId, ret);
					}
					return;
				}
			}
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			if (!outer.isCanceled) 
			{
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed, null);
			}
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			if (!outer.isCanceled) 
			{
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed, null);
			}
		}
		catch (ConnectionPoolTimeoutException e) 
		{
			// Pool, connect and read timeouts map to EHttpResTimerOut; these handlers must come
			// before IOException, which they extend.
			e.printStackTrace();
			if (!outer.isCanceled) 
			{
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpResTimerOut, null);
			}
		} 
		catch (ConnectTimeoutException e) 
		{
			e.printStackTrace();
			if (!outer.isCanceled)
			{
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpResTimerOut, null);
			}
		} 
		catch (SocketTimeoutException ex) 
		{
			ex.printStackTrace();
			if (!outer.isCanceled) 
			{
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpResTimerOut, null);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			if (!outer.isCanceled) 
			{
				// Any other I/O failure is reported as no network.
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpNotNet, null);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			if (!outer.isCanceled) 
			{
				outer.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed, null);
			}
		} 
		finally 
		{
			outer.coloseReponse(httpEntity);
		}
	}
}
