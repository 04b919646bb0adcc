/*
 * Posts UTF-8 form fields to a stored server base address and turns the replies into response
 * objects. getInstace must run first to set the static Context and base URL. postData then builds
 * a new HttpClient through getClient, appends the path to the base, and posts with 30-second
 * connect and read timeouts. It passes the body to PaserProxy, except for image-code requests,
 * which get the raw stream. The nested factory makes TLS sockets from the platform's default trust
 * managers and checks the host name on layered sockets.
 */
package com.hikvision.shipin7sdk.utils;

import android.content.Context;

import com.hikvision.shipin7sdk.exception.VideoGoNetSDKException;
import com.hikvision.shipin7sdk.model.BaseResponse;
import com.hikvision.shipin7sdk.model.other.GetImageCodeResp;
import com.hikvision.shipin7sdk.parser.PaserProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class PureRestfulUtils {

	private static final int RESPONSE_TIMEOUT = 30000;
	private static final int CONNECT_TIMEOUT = 30000;
	/**
	 * Every getInstace call overwrites these fields, so the latest call decides the base URL for
	 * all later postData requests, even through an instance obtained earlier.
	 */
	private static Context mContext;
	private static String mServUrl;
	private static PureRestfulUtils mHttpUtils = null;
	public static final String TAG = "PureRestfulUtils";

	public static PureRestfulUtils getInstace(Context context, String url) {
		mContext = context;
		mServUrl = url;
		if (null == mHttpUtils) {
			mHttpUtils = new PureRestfulUtils();
		}
		return mHttpUtils;
	}

	public static PureRestfulUtils getInstance() {
		return mHttpUtils;
	}

	private boolean isHttpsClient(BaseResponse resp) {
		// Always treated as HTTPS
		boolean ishttps = true;
		return ishttps;
	}

	/**
	 * isHttpsClient returns true, so this always returns getHttpClient and resp is not consulted.
	 */
	private HttpClient getClient(BaseResponse resp) {
		if (!isHttpsClient(resp)) {
			return new DefaultHttpClient();
		} else {
			return getHttpClient();
		}
	}

	/**
	 * Builds a new client and thread-safe connection manager on each call, with http on port 80
	 * and MySSLSocketFactory on port 443. The empty trust store only satisfies the superclass
	 * constructor. Any setup exception yields a default client instead.
	 */
	public HttpClient getHttpClient() {
		LogUtils.debugLog(TAG, "ignore cer");
		try {
			String type = KeyStore.getDefaultType();
			KeyStore trustStore = KeyStore.getInstance(type);
			trustStore.load(null, null);

			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		}catch(Exception e){
			return new DefaultHttpClient();
		}
	}

	/**
	 * Trusts only the certificate read from the shipin7.cer asset, stored under the alias ca in an
	 * otherwise empty key store. It reads mContext, so getInstace must have run first. Any failure
	 * gives a default client, and the asset stream is closed either way.
	 */
	private HttpClient getHttpCerClient() {
		LogUtils.debugLog(TAG, "validate cer");
		InputStream in = null;			
		try {
			HttpClient client;
			try {
				in = mContext.getAssets().open("shipin7.cer");
				CertificateFactory factory = CertificateFactory.getInstance("X.509");

				Certificate ca = factory.generateCertificate(in);
				String type = KeyStore.getDefaultType();
				KeyStore keystore = KeyStore.getInstance(type);
				keystore.load(null, null);
				keystore.setCertificateEntry("ca", ca);

				SSLSocketFactory sf = new SSLSocketFactory(keystore);
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				SchemeRegistry schmreg = new SchemeRegistry();
				schmreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schmreg.register(new Scheme("https", sf, 443));
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schmreg);
				client = new DefaultHttpClient(ccm, params);
			}catch(Exception e){
				client = new DefaultHttpClient();
			}
			return client;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 发送http请求
	 */
	public Object postData(List<NameValuePair> param, String url,
			BaseResponse resp) {
		HttpClient client = getClient(resp);

		// This is plain string concatenation, with no slash added or removed, so the base and the
		// path must together supply exactly one separator.
		url = mServUrl + url;

		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);      //连接超时
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIMEOUT);      //请求超时
		HttpPost post = new HttpPost(url);
		// UnsupportedEncodingException and ClientProtocolException extend IOException, so Java
		// requires them to be caught before it. They, the runtime exceptions and OutOfMemoryError
		// only log and yield null. Any other IOException, such as a refused connection or a
		// timeout, becomes VideoGoNetSDKException with code 99991.
		try {
			HttpEntity entity = new UrlEncodedFormEntity(param, HTTP.UTF_8);
			post.setEntity(entity);
			LogUtils.debugLog(TAG, post.getURI().toURL().toString());
			HttpResponse response = client.execute(post);
			InputStream input = response.getEntity().getContent();
			// The content stream is returned unread, so the caller owns it and must read and close
			// it.
			if(resp instanceof GetImageCodeResp) {
				return input;
			}
			String results = Utils.inputStreamToString(input);
			return PaserProxy.paser(results, resp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtils.debugLog(TAG, "UnsupportedEncodingException");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			LogUtils.debugLog(TAG, "ClientProtocolException");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			LogUtils.debugLog(TAG, "IllegalStateException");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LogUtils.debugLog(TAG, "IllegalArgumentException");
		} catch (SecurityException e) {
			e.printStackTrace();
			LogUtils.debugLog(TAG, "SecurityException");
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtils.debugLog(TAG, "OutOfMemoryError");
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.debugLog(TAG, "IOException");
			// postData declares no throws clause, so this exception type is unchecked.
			throw new VideoGoNetSDKException("serv addr exception",
					99991);
		}
		LogUtils.debugLog(TAG, "return null");
		return null;
	}

	/**
	 * TLS sockets come from its own SSLContext, not from the context the Apache superclass builds
	 * from the given trust store.
	 */
	static class MySSLSocketFactory extends SSLSocketFactory {
		private SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Server certificates are checked against the platform's trusted CAs
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);

			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			// Layers TLS over an already connected socket, then applies the verifier set by
			// getHttpClient, which throws IOException if the certificate does not match host.
			Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
