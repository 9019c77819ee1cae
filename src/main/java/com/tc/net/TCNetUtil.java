/*
 * Sends HTTP GET and POST requests through a newly built Apache HttpClient per call and returns
 * the response as a stream or string, or null on failure. Every client gets 30-second timeouts,
 * HTTP/1.1, UTF-8, disabled automatic redirects and a User-Agent built from app and device data
 * plus the id from getTCId. The get and post helpers only build the request;
 * httpRequest2InputStream and httpRequest2String execute it. MD5 helpers hex-encode digests with
 * either a standard or a reordered digit table, for the client id, request signatures and cache
 * file names.
 */
package com.tc.net;

import android.os.Build;
import android.util.Log;

import com.tc.TCApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class TCNetUtil {

	public static final boolean IS_TEST = false;
	
	private static final String TAG = "TCNetUtil";
	
	private static final String USER_AGENT_FORMAT = "%1$s/%2$s (%3$s %4$s; Android %5$s; class/%6$s; AppClient/%7$s)";
	
	
	
	
	
	/**
	 * Filled lazily by getTCId and reused in every later User-Agent.
	 */
	private static String TCId = null;
	
	
	/**
	 * Connection and socket-read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT_CONNECTION = 30 * 1000;
	private static final int TIMEOUT_SOCKET = 30 * 1000;


	private static final char[] HEX_DIGITS = {
		       '0', '1', '2', '3', '4', '5', '6', '7',
		       '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	
	
	/**
	 * A reordered, upper-case hex alphabet passed only by getTCId, so the client id is not the
	 * plain hex MD5 of its input.
	 */
	private static final char[] HEX_DIGITS4USER_AGENT = {
		       '1', 'F', 'A', 'C', '5', '6', '3', 'B',
		       'E', '4', '9', '2', '8', 'D', '0', '7'};
	
	
	/**
	 * Builds a new client on every call, so each request gets its own connections. The seventh
	 * User-Agent field is getTCId(), which computes and caches the id on first use.
	 */
	public static HttpClient getHttpClient(boolean isHttps) {
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET); 
		
		HttpProtocolParams.setUserAgent(httpParameters, 
				String.format(USER_AGENT_FORMAT, 
				TCApplication.appCode, 
				TCApplication.appVersionName, 
				android.os.Build.MANUFACTURER, 
				android.os.Build.MODEL, 
				android.os.Build.VERSION.RELEASE, 
				"production", 
				getTCId()));
		
		// Automatic redirects are off; httpRequest2InputStream follows a single 301 or 302 itself.
		HttpClientParams.setRedirecting(httpParameters, false);   
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);   
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8"); 
		
		DefaultHttpClient httpClient = null;
		
		if (isHttps) {
			try {
				// Only the https path installs a registry with plain sockets on 80 and the
				// platform SSL factory on 443 under a thread-safe connection manager; if that
				// setup throws, the plain default client is used instead.
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();   
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				
				SchemeRegistry registry = new SchemeRegistry();     
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));     
				registry.register(new Scheme("https", sf, 443));     
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
				
				httpClient = new DefaultHttpClient(ccm, httpParameters);
			} catch (Exception e) {
				e.printStackTrace();
				httpClient = new DefaultHttpClient(httpParameters);
			}   
		} else {
			httpClient = new DefaultHttpClient(httpParameters);
		}
		
		return httpClient;
	}
	
	// Client id: MD5 of app code and uuid, chained 20 times with the custom hex table.
	public static String getTCId() {
		// Each of the 20 rounds hashes appCode + previous result + uuid after upper-casing. The
		// first round uses an empty previous result, and the final 32-character string is kept in
		// TCId.
		if (TCId == null) {
			String beforeMD5 = "";
			for (int i = 0; i < 20; i++) {
				String str = TCApplication.appCode + beforeMD5 + TCApplication.uuid;
				beforeMD5 = toMd5(str.toUpperCase().getBytes(), HEX_DIGITS4USER_AGENT);
			}
			TCId = beforeMD5;
		}
		return TCId;
	}
	
	
	// #################### get ####################
	
	
	public static HttpGet getHttpGet(String url, Map<String, Object> params) {
		HttpGet httpGet = null;
		
		URI uri = URI.create(url);
		boolean hasTCServer = uri != null && uri.getHost().endsWith("server.example");
		if (hasTCServer) {
			if (params != null) {
				for (Map.Entry<String, Object> param : params.entrySet()) {
					url += "/";
					url += param.getKey() + "/" + param.getValue();
				}
			}
			httpGet = new HttpGet(url);
		} else {
			if (params != null) {
				url += "?";
				for (Map.Entry<String, Object> param : params.entrySet()) {
					url += param.getKey() + "=" + param.getValue();
					url += "&";
				}
				// Drops the trailing '&'. For an empty non-null map it drops the '?' instead,
				// leaving the URL unchanged.
				url = url.substring(0, url.length() - 1);
			}
			httpGet = new HttpGet(url);
		}
		
		return httpGet;
	}
	
	public static InputStream httpGet2InputStream(String url, Map<String, Object> params) {
		boolean isHttps = url.startsWith("https://");
		HttpGet httpGet = getHttpGet(url, params);
		return httpRequest2InputStream(isHttps, httpGet);
	}
	
	public static String httpGet2String(String url, Map<String, Object> params) {
		boolean isHttps = url.startsWith("https://");
		HttpGet httpGet = getHttpGet(url, params);
		return httpRequest2String(isHttps, httpGet);
	}
	
	
	// #################### post ####################
	
	
	public static InputStream httpPost2InputStream(String url, Map<String, Object> params, boolean hasMultiMultipartEntity) {
		// A null map returns null without sending anything. In multipart mode every value must be
		// a ContentBody or the cast throws ClassCastException; otherwise values become UTF-8 form
		// fields through String.valueOf.
		HttpPost httpPost = new HttpPost(url);
		boolean isHttps = url.startsWith("https://");
		
		if (params == null) {
			return null;
		}
		
		if (hasMultiMultipartEntity) {
			MultipartEntity multiMultipartEntity = new MultipartEntity();
			for (Entry<String, Object> entry : params.entrySet()) {
				multiMultipartEntity.addPart(entry.getKey(), (ContentBody)entry.getValue());
			}
			httpPost.setEntity(multiMultipartEntity);
			return httpRequest2InputStream(isHttps, httpPost);
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (Entry<String, Object> entry : params.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				return httpRequest2InputStream(isHttps, httpPost);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
	}
	
	/**
	 * Builds the body the same way as httpPost2InputStream, but the response is read into a
	 * string.
	 */
	public static String httpPost2String(String url, Map<String, Object> params, boolean hasMultiMultipartEntity) {
		HttpPost httpPost = new HttpPost(url);
		boolean isHttps = url.startsWith("https://");
		
		if (params == null) {
			return null;
		}
		
		if (hasMultiMultipartEntity) {
			MultipartEntity multiMultipartEntity = new MultipartEntity();
			for (Entry<String, Object> entry : params.entrySet()) {
				multiMultipartEntity.addPart(entry.getKey(), (ContentBody)entry.getValue());
			}
			httpPost.setEntity(multiMultipartEntity);
			return httpRequest2String(isHttps, httpPost);
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (Entry<String, Object> entry : params.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				return httpRequest2String(isHttps, httpPost);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
	}
	
	
	
	
	
	
	// #################### request ####################
	
	
	private static InputStream httpRequest2InputStream(boolean isHttps, HttpRequestBase httpRequest) {
		// Returns the content stream only for a 200 or after one followed 301/302. Any other
		// status, a redirect without Location, or an I/O or protocol failure gives null. The
		// returned stream is left open for the caller.
		InputStream inputStream = null;
		try {
			HttpClient httpClient = getHttpClient(isHttps);
			if (httpClient != null) {
				HttpResponse response = httpClient.execute(httpRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					inputStream = response.getEntity().getContent();
				} else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
						|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
					// Redirects are disabled on the client, so follow the last Location header once by hand
					Header[] headers = response.getHeaders("Location");
					 if (headers != null && headers.length != 0) {
					String newUrl = headers[headers.length - 1].getValue();
					// Aborting frees the first request's connection before the Location target is
					// fetched with a GET on a fresh client.
					httpRequest.abort();
					httpClient = getHttpClient(isHttps);
					if (httpClient != null) {
						HttpGet httpGet = new HttpGet(newUrl);
						response = httpClient.execute(httpGet);
						inputStream = response.getEntity().getContent();
					}
					 }
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "clientRequest", e);
		} catch (IOException e) {
			Log.e(TAG, "clientRequest", e);
		}
		return inputStream;
	}
	
	/**
	 * Unlike the stream variant, this returns the body for any status code, including redirects
	 * and errors. It gives null when execution throws an I/O or protocol exception.
	 */
	private static String httpRequest2String(boolean isHttps, HttpRequestBase httpRequest) {
		String resultString = null;
		try {
			HttpClient httpClient = getHttpClient(isHttps);
			if (httpClient != null && httpRequest != null) {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse != null) {
					resultString = EntityUtils.toString(httpResponse.getEntity());
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "clientRequest", e);
		} catch (IOException e) {
			Log.e(TAG, "clientRequest", e);
		}
		return resultString;
	}
	

	
	
	
	/**
	 * Signs params in place. m is computed over the existing entries before m and t are added, so
	 * neither is part of its own signature; t is appScheme as a decimal string.
	 */
	public static void addMd5AndTime(int appScheme, Map<String, Object> params) {
		String time = String.valueOf(appScheme);
		String md5 = getMd5(time, params);
		params.put("m", md5);
		params.put("t", time);
	}
	
	/**
	 * Joins the sorted key=value strings with '&', so {b=2,a=1} gives a=1&b=2. It then hashes
	 * time, the fixed prefix, that string and the fixed suffix into lower-case hex. Sorting the
	 * whole pair strings makes the result independent of map order.
	 */
	public static String getMd5(String time, Map<String, Object> params) {
		List<String> paramList = new ArrayList<String>();
		for (Entry<String, Object> entry : params.entrySet()) {
			paramList.add(entry.getKey() + "=" + entry.getValue());
		}
		Collections.sort(paramList);
		StringBuilder sb = new StringBuilder();
		int size = paramList.size();
		for (int i = 0; i < size; i++) {
			sb.append(paramList.get(i));
			if (i != size - 1) {
				sb.append("&");
			}
		}
		String md5 = toMd5(time + "SALT_PREFIX_PLACEHOLDER" + sb.toString() + "SALT_SUFFIX_PLACEHOLDER");
		return md5;
	}
	
	
	

	
	
	public static String toMd5(final String str) {
		// Uses the platform default charset for the bytes and the lower-case standard hex table.
		return toMd5(str.getBytes(), HEX_DIGITS);
	}
	
	private static String toHexString(byte[] b, char[] hexDigits) {
	    StringBuilder sb = new StringBuilder(b.length * 2);
	    for (int i = 0; i < b.length; i++) {
	      // High nibble first: a byte 0x3C yields hexDigits[3] then hexDigits[12], "3c" with
	      // HEX_DIGITS. The masks keep sign-extended negative bytes within 0..15.
	      sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
	      sb.append(hexDigits[b[i] & 0x0f]);
	    }
	    return sb.toString();
	}
	
	private static String toMd5(byte[] bytes, char[] hexDigits) {
		String result = "";
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(bytes);
			result = toHexString(messagedigest.digest(), hexDigits);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "toMd5", e);
		}
		return result;
	}
	
	
	
	
	
}
