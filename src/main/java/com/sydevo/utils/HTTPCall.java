/*
 * Sends a request to a URL built from a base address and a table of URL-encoded query properties,
 * stores the response body in lastMessage and returns a status code. Subclasses supply the logging
 * used on failures. The caller sets properties with addProperty and, optionally, setPostMethod,
 * then calls post and reads the result through getLastMessage. IgnoreCertificate changes JVM-wide
 * HTTPS defaults to a delegating trust manager and a verifier that prints a warning, and both
 * still defer to the platform defaults captured when the class loads.
 */
package com.sydevo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class HTTPCall {
	/**
	 * Holds the body of the last response that was read in full, with each line trimmed and ended
	 * with \r\n; a failed call leaves the earlier value in place.
	 */
	protected String lastMessage = "";
	protected String URL;
	protected boolean postMethod = true;
	/**
	 * Raw table of query parameters; addProperty puts only non-null String keys and values into
	 * it.
	 */
	protected Hashtable propertyMap = new Hashtable();

    /**
     * Captured when the class loads, before IgnoreCertificate can replace the default, so hv
     * delegates to the platform's own verifier and not to itself.
     */
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private static final X509TrustManager defaultTrustManager = loadDefaultTrustManager();

    /**
     * Initialising with a null KeyStore selects the platform's default trust store; the first X509
     * manager is returned, or null if none is found or setup throws.
     */
    private static X509TrustManager loadDefaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    return (X509TrustManager) tms[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs both host names on every check, then leaves the decision to the captured default
     * verifier.
     */
    static HostnameVerifier hv = new HostnameVerifier() {
        public boolean verify(String urlHostName,SSLSession session) {
                System.out.println("Warning: URL Host: " +  urlHostName + " vs. " + session.getPeerHost());
                return defaultHostnameVerifier.verify(urlHostName, session);
        }
    };

	/**
	 * Passes each trust decision to defaultTrustManager, and rejects every certificate chain with
	 * CertificateException when that manager could not be loaded.
	 */
	static  TrustManager[] delegatingTrustManagers = new TrustManager[] {
      new X509TrustManager() {
           public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			   return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
           }
           public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
               if (defaultTrustManager == null) {
                   throw new CertificateException("No default trust manager available");
               }
               defaultTrustManager.checkClientTrusted(certs, authType);
           }
           public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
               if (defaultTrustManager == null) {
                   throw new CertificateException("No default trust manager available");
               }
               defaultTrustManager.checkServerTrusted(certs, authType);
           }
      }
	};

    public abstract void Log(String message);
	public abstract void LogException(String message, Exception e);

	/**
	 * A null URL becomes "" so that createConnectionString can always append to it.
	 */
	public HTTPCall(String url) {
		this.URL = url == null ? "" : url.trim();
	}

	public void addProperty(String key, String value) {
		if (key != null && value != null)
    		propertyMap.put(key, value);
	}

	public void clearProperty() {
		propertyMap.clear();
	}

	public String createConnectionString() {
		StringBuffer sb = new StringBuffer();
		Enumeration e = propertyMap.keys();
		String encoding = "UTF-8";

		sb.append(URL).append("?");

		while(e.hasMoreElements()) {
			String str = e.nextElement() + "";
			try {
				sb.append(URLEncoder.encode(str, encoding));
				sb.append("=");
				sb.append(URLEncoder.encode(propertyMap.get(str) + "", encoding));
				sb.append("&");
			} catch (UnsupportedEncodingException ex) {
			}
		}

		// There is always at least the "?", so charAt is in range; with no properties this strips
		// the bare "?" and returns the URL alone.
		char lastChar = sb.toString().charAt(sb.toString().length() - 1);
		if (lastChar == '&' || lastChar == '?')
			sb.setLength(sb.length() - 1);

		String str = sb.toString();
		sb.setLength(0);
		sb = null;

		return str;
	}

    /**
     * The defaults are static on HttpsURLConnection, so they affect every HTTPS connection the JVM
     * opens afterwards, not just this instance; errors are only printed.
     */
    public void IgnoreCertificate() {
        SSLContext sc = null;

        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, delegatingTrustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns the HTTP status code, 200 for the HTTPS branch, or 0 when any exception is caught
	 * before a code is obtained.
	 */
	public int post() {
		URL url;

		int code = 0;

		try {
			String connString = createConnectionString();

			url = new URL(connString);

            // The check is case-insensitive. A connection string shorter than five characters
            // makes substring throw, and the general catch below logs that and returns 0.
            if (connString.substring(0, 5).equalsIgnoreCase("HTTPS")) {
                URLConnection connection = url.openConnection();
			    BufferedReader br = null;

                if (postMethod) {
                    ((HttpURLConnection) connection).setRequestMethod("POST");
                }
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String s = "";
                StringBuffer sb = new StringBuffer();

                while(s != null) {
                    s = br.readLine();
                    if (s != null) {
                        sb.append(s.trim()).append("\r\n");
                    }
                }
                lastMessage = sb.toString();

                sb.setLength(0);
                sb = null;

                // On this branch 200 is returned once the body has been read, without querying the
                // connection's real response code.
                return 200;
            }


			HttpURLConnection connection = null;
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);

			if (postMethod)
				connection.setRequestMethod("POST");

			// The code is recorded before the body is read. For a 4xx or 5xx response,
			// getInputStream then throws IOException, and that code is still returned while
			// lastMessage stays unchanged.
			code = connection.getResponseCode();

			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String s = "";
			StringBuffer sb = new StringBuffer();

			while(s != null) {
				s = br.readLine();
				if (s != null) {
					sb.append(s.trim()).append("\r\n");
				}
			}
			lastMessage = sb.toString();

			sb.setLength(0);
			sb = null;

			// The connection is disconnected only on this success path.
			connection.disconnect();

		} catch(MalformedURLException mex) {
			LogException("", mex);
		} catch(IOException ex) {
			LogException("", ex);
		} catch(Exception ex) {
            LogException("", ex);
        }

		return code;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setPostMethod(boolean postMethod) {
		this.postMethod = postMethod;
	}
}
