/*
 * Fetches a URL over HTTP and returns its whole body as an in-memory stream, so the caller reads
 * it after the connection has closed.
 */
package com.talmevan.net;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DHttpClient {

    /**
     * Any status other than 200 raises an IOException naming the status and URL. Otherwise the
     * body is copied in 8192-byte chunks into memory, so memory use grows with the response size.
     * The connection is disconnected on both the success and the failure path.
     */
    public InputStream downloadInMemory(String url, Context ctx) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
