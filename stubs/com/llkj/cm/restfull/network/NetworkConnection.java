// Stand-in for the DataDroid-style request library (com.llkj.cm.restfull): HTTP GET/POST through HttpURLConnection (so the JVM proxy settings apply).
package com.llkj.cm.restfull.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.llkj.cm.restfull.exception.RestClientException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class NetworkConnection {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private static String sUserAgent;

    private NetworkConnection() {
    }

    public static final class NetworkConnectionResult {
        public String wsResponse;

        NetworkConnectionResult(String wsResponse) {
            this.wsResponse = wsResponse;
        }
    }

    public static void generateDefaultUserAgent(Context context) {
        if (sUserAgent != null) {
            return;
        }
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        sUserAgent = context.getPackageName() + "/" + version + " (Linux; U; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    public static NetworkConnectionResult retrieveResponseFromService(String url, int method,
            Map<String, String> params) throws IOException, RestClientException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        String target = url;
        if (method == METHOD_GET && query.length() > 0) {
            target += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (sUserAgent != null) {
                conn.setRequestProperty("User-Agent", sUserAgent);
            }
            if (method == METHOD_POST) {
                byte[] body = query.toString().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RestClientException("Invalid response from server: " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return new NetworkConnectionResult(buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
