/*
 * Wraps one Apache HttpClient to send form, JSON, signed and multipart requests and to save
 * response bodies to files. The constructor fixes timeouts, a default User-Agent header and a
 * UTF-8 content charset on that client, and every method executes through it. get, post, upload,
 * download and downloadCodeImg reuse the shared moGet or moPost and overwrite its URI and entity,
 * so each call replaces what the previous one set. securityPost, oneTokenPost and
 * updateUserPwdInfo build a fresh HttpPost instead. post and securityPost first install a trust
 * setup for https URIs, and readContent and readOneLineContent turn a response body into text.
 */
package com.zalneno.community.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zalneno.community.MyApplication;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.ImageTools;
import com.zalneno.community.common.MD5;
import com.zalneno.community.security.SecurityEncryptingException;
import com.zalneno.community.security.SecurityEncryptingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSession {

	/** 默认网络连接超时时间 */
	public static final int NETWORK_CONN_TIMEOUT_DEFAULT = 20000;
	/** 默认网络连接读取超时时间 */
	public static final int NETWORK_READ_TIMEOUT_DEFAULT = 20000;

	/** HTTP GET相关变量 */
	private HttpGet moGet;

	/** HTTP POST相关变量 */
	private HttpPost moPost;

	/** HTTP 客户端 */
	private HttpClient moClient;

	/**
	 * 带超时参数的构造方法,连网超时间隔与读取数据超时间隔，传入-1时使用默认值
	 * 
	 * @param piConnTimeout
	 *            连网超时间隔
	 * @param piReadTimeout
	 *            读取数据超时间隔
	 */
	public HttpSession(int piConnTimeout, int piReadTimeout) {
		// Only -1 selects the 20000 ms defaults; any other value, including 0 or other negatives,
		// goes to the client unchanged.
		if (piConnTimeout == -1) {
			piConnTimeout = NETWORK_CONN_TIMEOUT_DEFAULT;
		}
		if (piReadTimeout == -1) {
			piReadTimeout = NETWORK_READ_TIMEOUT_DEFAULT;
		}

		// Timeouts and default headers are set on the params before the client is built, so they
		// apply to every request this client sends.
		HttpParams loHttpParams = new BasicHttpParams();
		List<Header> loHeaders = new ArrayList<Header>();
		// 设置超时
		HttpConnectionParams.setConnectionTimeout(loHttpParams, piConnTimeout);
		HttpConnectionParams.setSoTimeout(loHttpParams, piReadTimeout);
		// 设置http 头部的默认值
		loHeaders.add(new BasicHeader("User-Agent", "mobile"));
		// Headers listed under http.default-headers are added to each request, so User-Agent does
		// not have to be set per method.
		loHttpParams.setParameter("http.default-headers", loHeaders);
		// 构造http client
		moClient = new DefaultHttpClient(loHttpParams);
		moClient.getParams().setParameter("http.protocol.content-charset",
				"utf-8");

		// These two requests live as long as the session, and the methods below only swap their
		// URI and entity.
		moGet = new HttpGet();
		moPost = new HttpPost();
	}

	/**
	 * 发送Get请求，参数以[uri]?key=val&key=val&...的形式拼接到地址后，不做UrlEncode
	 * 
	 * @param psURI
	 *            请求的地址
	 * @param pmParams
	 *            请求的参数
	 * @return 请求返回的结果
	 * @throws URISyntaxException
	 *             URI不合法(设置 URI的时候报错)
	 * @throws IOException
	 *             网络连接失败
	 */
	public HttpResponse get(String psURI, Map<String, String> pmParams)
			throws URISyntaxException, IOException {
		String lsUrl = null;
		lsUrl = psURI;
		// A null map leaves the URI as given. An empty map still appends a bare ? because
		// buildGetParams returns an empty string. Values are not encoded, so a space makes new URI
		// throw URISyntaxException, and a value containing & or = splits into extra pairs.
		if (pmParams != null) {
			lsUrl += "?" + buildGetParams(pmParams);
		}
		moGet.setURI(new URI(lsUrl));
		return moClient.execute(moGet);
	}

	/**
	 * 默认的POST请求,Content-Type统一为 application/x-www-form-urlencoded.
	 * 
	 * @param psURI
	 *            请求的地址
	 * @param pmParams
	 *            请求的参数
	 * @return 返回的内容
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public HttpResponse post(String psURI, Map<String, String> pmParams,
			Context poContext) throws IOException, URISyntaxException,
			SecurityEncryptingException, JSONException {
		moPost.setURI(new URI(psURI));
		if (pmParams != null) {
			String lsJSON = "";
			// An OutOfMemoryError while joining the parameters is printed and swallowed, and the
			// request then goes out with an empty body.
			try {
				lsJSON = buildGetParams(pmParams);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// The body is the same key=value&key=value text that get would put in a query, for
			// example a=1&b=2, sent as UTF-8.
			StringEntity loEntity = new StringEntity(lsJSON, HTTP.UTF_8);
			System.out.println("普通接口url:" + psURI + "\n" + "参数:" + lsJSON);
			loEntity.setContentType("application/x-www-form-urlencoded");
			moPost.setEntity(loEntity);

			// Business.setPublicParams receives the form text, this session and the request after
			// the entity is set and before the https setup and execute.
			Business.setPublicParams(poContext, lsJSON, this, moPost);
		}
		HttpResponse loResponse = null;
		// If the certificate setup fails, the method returns null instead of throwing, so callers
		// have to check for null.
		if (psURI.toLowerCase().startsWith("https")) {
			try {
				setHttpsSetting();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		loResponse = moClient.execute(moPost);
		/*
		 * 网络状态码处理
		 */
		switch (loResponse.getStatusLine().getStatusCode()) {
		case 400:
		case 401:
		case 403:
		case 404:
			// 取服务端返回的错误信息并抛出
			String error = "网络不给力";
			try {
				// readContent consumes the body here, and any IOException from reading it
				// propagates instead of the SecurityEncryptingException.
				JSONObject jsonObject = new JSONObject(readContent(loResponse));
				error = jsonObject.getString("rtnMsg");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			throw new SecurityEncryptingException(error);
		}

		// 返回请求结果
		return loResponse;
	}

	/**
	 * @功能:用于安全接口
	 * @param psURI
	 * @param pmParams
	 * @return
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpResponse securityPost(String psURI, Map<String, String> pmParams)
			throws URISyntaxException, ClientProtocolException, IOException {
		// A new request per call leaves the shared moPost untouched.
		HttpPost post = new HttpPost();
		post.setURI(new URI(psURI));
		if (pmParams != null) {
			// The map is serialised as a JSON object, so {a=1} becomes {"a":"1"}, and it is sent
			// as application/json.
			String lsJSON = new JSONObject(pmParams).toString();
			StringEntity loEntity = new StringEntity(lsJSON, HTTP.UTF_8);
			System.out.println("安全接口url:" + psURI);
			loEntity.setContentType("application/json");
			post.setEntity(loEntity);
		}
		if (psURI.toLowerCase().startsWith("https")) {
			try {
				setHttpsSetting();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return moClient.execute(post);
	}

	/**
	 * @功能:HTTPS请求所需设置
	 * @throws Exception
	 */
	private void setHttpsSetting() throws Exception {
		// Loads the X.509 certificate bundled as the srca.cer asset and makes it the only entry of
		// an in-memory trust store. The socket factory built on that store is registered for https
		// on port 443, replacing any earlier registration. The setup runs again on every https
		// call.
		InputStream inStream = MyApplication.getInstance().getAssets()
				.open("srca.cer");
		Certificate cer;
		try {
			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
			cer = cerFactory.generateCertificate(inStream);
		} finally {
			// The finally block closes the asset stream even when certificate parsing throws.
			inStream.close();
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
		// load(null, null) initialises an empty keystore; setCertificateEntry would throw
		// KeyStoreException on an unloaded one.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("trust", cer);

		SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
		Scheme sch = new Scheme("https", socketFactory, 443);
		moClient.getConnectionManager().getSchemeRegistry().register(sch);
	}

	/**
	 * @功能:文件上传
	 * @param psUrl
	 * @param pmFiles
	 * @param poParams
	 * @param fileUploadType
	 *            为1时先压缩图片再上传
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public HttpResponse upload(String psUrl, Map<String, String> pmFiles,
			Map<String, String> poParams, int fileUploadType)
			throws IOException, URISyntaxException {
		MultipartEntity moEntity = null;
		HttpResponse loResponse = null;
		String lsUrlParams = null;
		File loFile = null;
		moEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// A null or empty poParams yields an empty string, so the URL still ends in a bare ?.
		lsUrlParams = buildGetParams(poParams);
		// 添加文件部分
		Iterator<Entry<String, String>> loFileIterator = pmFiles.entrySet()
				.iterator();
		// pmFiles must not be null; each entry maps a multipart field name to a local file path.
		while (loFileIterator.hasNext()) {
			// 通过map封装的形式传入参数
			Map.Entry<String, String> loEntry = loFileIterator.next();
			loFile = new File(loEntry.getValue());
			// With type 1 the part holds the bytes returned by ImageTools.decodeFile under the
			// file's name. Any other type streams the file from disk as it is.
			if (1 == fileUploadType) {
				ImageTools imageTools = new ImageTools(
						MyApplication.getInstance());
				ByteArrayBody byteArrayBody = new ByteArrayBody(
						imageTools.decodeFile(loFile), loFile.getName());
				moEntity.addPart(loEntry.getKey(), byteArrayBody);
			} else {
				moEntity.addPart(loEntry.getKey(), new FileBody(loFile));
			}
		}
		// 拼接URL参数
		moPost.setURI(new URI(psUrl + "?" + lsUrlParams));
		// 添加至参数部分
		moPost.setEntity(moEntity);
		// 连网
		loResponse = moClient.execute(moPost);
		// 返回内容
		return loResponse;
	}

	/**
	 * 下载文件至指定路径
	 * 
	 * @param psUrl
	 *            下载地址
	 * @param psTarget
	 *            目标文件路径
	 */
	public void download(String psUrl, String psTarget)
			throws URISyntaxException, ClientProtocolException, IOException {
		moGet.setURI(new URI(psUrl));
		HttpResponse loResponse = moClient.execute(moGet);
		// Only status 200 with a body writes the file. Any other status returns without an error
		// or a file.
		if (HttpURLConnection.HTTP_OK == loResponse.getStatusLine()
				.getStatusCode()) {
			HttpEntity loEntity = loResponse.getEntity();
			if (loEntity != null) {
				File loFile = new File(psTarget);
				saveEntity(loEntity, loFile);
			}
		}
	}

	/**
	 * @功能:参数以JSONObject传入的POST请求
	 * @param psURI
	 * @param pmParams
	 * @return
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpResponse oneTokenPost(String psURI, JSONObject pmParams)
			throws URISyntaxException, ClientProtocolException, IOException {
		// Sends the JSONObject text as the body without https setup or status handling. A null
		// pmParams sends a POST with no body.
		HttpPost post = new HttpPost();

		/*
		 * [1]设置URI
		 */
		post.setURI(new URI(psURI));

		if (pmParams != null) {
			/*
			 * [1]设置.body参数
			 */
			String lsJSON = pmParams.toString();
			StringEntity loEntity = new StringEntity(lsJSON, HTTP.UTF_8);

			loEntity.setContentType("application/json");
			post.setEntity(loEntity);
		}
		return moClient.execute(post);
	}

	/**
	 * @功能:修改用户信息带额外签名
	 * @return
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpResponse updateUserPwdInfo(String psURI, JSONObject pmParams,
			String key) throws URISyntaxException, ClientProtocolException,
			IOException {
		HttpPost post = new HttpPost();

		/*
		 * [1]设置URI
		 */
		post.setURI(new URI(psURI));

		if (pmParams != null) {
			/*
			 * [1]设置.body参数
			 */
			String lsJSON = pmParams.toString();
			StringEntity loEntity = new StringEntity(lsJSON, HTTP.UTF_8);

			loEntity.setContentType("application/json");
			post.setEntity(loEntity);

			/*
			 * [3]设置头部参数 时间戳－sqjr-timestamp
			 * 一次性签名－sig，顺序为URI的path、query，body参数和时间戳 以及客户端的一次加盐密码
			 */
			String nowClitimestmap = SecurityEncryptingUtils
					.getClitimestmap();
			post.setHeader("sqjr-timestamp", nowClitimestmap);

			// The sig value is hmac-sha256;HEX; followed by an HMAC-SHA256 over URI path, query,
			// JSON body and timestamp, concatenated in that order. The HMAC key is the upper-cased
			// MD5 of key. Both headers are added only when pmParams is not null.
			post.setHeader(
					"sig",
					"hmac-sha256;HEX;"
							+ SecurityEncryptingUtils.encrytHmacSHA256(
									MD5.EncoderByMd5(key).toUpperCase(), post
											.getURI().getPath()
											+ post.getURI().getQuery() + lsJSON
											+ nowClitimestmap));
		}
		return moClient.execute(post);
	}

	/**
	 * @功能:下载图片
	 * @param downloadUrl
	 *            下载网址
	 * @param fileName
	 *            下载后的文件路径
	 */
	public Map<String, String> downloadCodeImg(String downloadUrl,
			String fileName) throws Exception {
		Map<String, String> returnMap = new HashMap<String, String>();
		// The map starts out as the failure result, so any non-200 status or empty body returns it
		// unchanged.
		returnMap.put("rtnCode", "999999");
		returnMap.put("rtnMsg", "图片下载失败");
		moGet.setURI(new URI(downloadUrl));
		HttpResponse loResponse = moClient.execute(moGet);
		if (HttpURLConnection.HTTP_OK == loResponse.getStatusLine()
				.getStatusCode()) {
			HttpEntity loEntity = loResponse.getEntity();
			if (loEntity != null) {
				File loFile = new File(fileName);
				saveEntity(loEntity, loFile);
				// Only the first header named exactly tmpuuid is copied, and the name comparison
				// is case-sensitive.
				Header[] headers = loResponse.getAllHeaders();
				for (int i = 0; i < headers.length; i++) {
					String name = headers[i].getName();
					String value = headers[i].getValue();
					if ("tmpuuid".equals(name)) {
						returnMap.put(name, value);
						break;
					}
				}
				returnMap.put("localImgPath", "file:///" + fileName);
				returnMap.put("rtnCode", "000000");
				returnMap.put("rtnMsg", "图片下载成功");
				return returnMap;
			}
		}
		return returnMap;
	}

	/**
	 * 下载文件至指定目录，完成后通过Handler通知
	 * 
	 * @param psUrl
	 *            下载地址
	 * @param psTarget
	 *            目标目录
	 */
	public void download(String psUrl, String psTarget, Handler mHandler)
			throws URISyntaxException, ClientProtocolException, IOException {
		moGet.setURI(new URI(psUrl));
		HttpResponse loResponse = moClient.execute(moGet);

		if (HttpURLConnection.HTTP_OK == loResponse.getStatusLine()
				.getStatusCode()) {
			HttpEntity loEntity = loResponse.getEntity();
			if (loEntity != null) {
				File loFile = new File(psTarget + "/" + getFileNmae(psUrl));
				saveEntity(loEntity, loFile);
				// The handler gets 2000 after a save and 300 when the status is not 200. A 200
				// with no entity sends no message.
				mHandler.sendEmptyMessage(2000);
			}
		} else {
			mHandler.sendEmptyMessage(300);
		}
	}

	/**
	 * 截取下载路径地址获取文件名称
	 * 
	 * @param urlPath
	 * @return
	 */
	private String getFileNmae(String urlPath) {
		String[] split = null;
		if (!TextUtils.isEmpty(urlPath)) {
			// split drops trailing empty strings, so a/b/ yields b.
			split = urlPath.split("/");
		}
		return split[split.length - 1];
	}

	/**
	 * 读取网络内容，并返回
	 * 
	 * @param poResponse
	 *            网络连接返回结果
	 * @return Json String 返回内容
	 * @throws IOException
	 *             读网络内容失败
	 */
	public String readContent(HttpResponse poResponse) throws IOException {
		// A null response gives null. Every line, the last included, gets a trailing newline, so a
		// body of a then b reads back as a\nb\n. The text is decoded with the default charset, and
		// closing the reader also closes the entity stream.
		if (poResponse != null) {
			InputStream loInput = poResponse.getEntity().getContent();
			BufferedReader loReader = new BufferedReader(
					new InputStreamReader(loInput));
			String lsContent = "";
			String lsBuf;
			while ((lsBuf = loReader.readLine()) != null) {
				lsContent += lsBuf + "\n";
			}
			loReader.close();
			return lsContent;
		} else {
			return null;
		}

	}

	/**
	 * 读取网络内容，将多行的结果并成一行后返回
	 * 
	 * @param poResponse
	 *            网络连接返回结果
	 * @return Json String 返回内容
	 * @throws IOException
	 *             读网络内容失败
	 */
	public String readOneLineContent(HttpResponse poResponse)
			throws IOException {
		// Unlike readContent, this has no null check, and the lines are joined without separators,
		// so a\nb becomes ab.
		InputStream loInput = poResponse.getEntity().getContent();
		BufferedReader loReader = new BufferedReader(new InputStreamReader(
				loInput));
		String lsContent = "";
		String lsBuf;
		while ((lsBuf = loReader.readLine()) != null) {
			lsContent += lsBuf;
		}
		loReader.close();
		return lsContent;
	}

	/**
	 * 根据参数生成参数串
	 * 
	 * @param pmParams
	 *            参数
	 * @return 请求地址的参数
	 */
	private String buildGetParams(Map<String, String> pmParams)
			throws OutOfMemoryError {
		StringBuffer lsUrlParams = new StringBuffer();
		if (pmParams == null || pmParams.size() == 0) {
			return lsUrlParams.toString();
		}
		Iterator<Entry<String, String>> loIterator = pmParams.entrySet()
				.iterator();
		while (loIterator.hasNext()) {
			Map.Entry<String, String> loItem = loIterator.next();
			// Every pair is prefixed with &, and substring(1) drops the first one. {a=1, b=2}
			// gives a=1&b=2 in the map's iteration order, and a null value is appended as the text
			// null.
			lsUrlParams.append("&");
			lsUrlParams.append(loItem.getKey());
			lsUrlParams.append("=");
			lsUrlParams.append(loItem.getValue());
		}
		return lsUrlParams.substring(1);
	}

	/**
	 * Copies the entity's content into the file. Both streams are closed and the entity released
	 * even when the copy fails.
	 */
	private static void saveEntity(HttpEntity poEntity, File poFile) throws IOException {
		FileOutputStream loOutput = null;
		InputStream loInput = null;
		try {
			// An existing file is overwritten. A missing parent directory makes this throw before
			// the entity is read, which leaves loInput null in the finally block.
			loOutput = new FileOutputStream(poFile);
			loInput = poEntity.getContent();
			byte[] laBytes = new byte[1024];
			int liLen;
			while ((liLen = loInput.read(laBytes)) != -1) {
				loOutput.write(laBytes, 0, liLen);
			}
			loOutput.flush();
		} finally {
			if (loOutput != null) {
				loOutput.close();
			}
			if (loInput != null) {
				loInput.close();
			}
			poEntity.consumeContent();
		}
	}
}
