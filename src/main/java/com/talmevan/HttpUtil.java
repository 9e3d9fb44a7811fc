/*
 * Downloads an image on a worker thread and delivers it to an ImageView on the main thread,
 * telling an optional listener when the attempt ends. The work is split across threads: the stream
 * is fetched and decoded off the UI thread, and only the view update and listener call are posted
 * to the main looper. It also declares small request types for GET and POST whose setters return
 * the same object for chaining.
 */
package com.talmevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.talmevan.net.Callback;
import com.talmevan.net.DHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

public class HttpUtil {

    private enum HttpMethod {
        POST,
        GET
    }

    /**
     * Holds the HTTP method chosen by get or post and a callback slot.
     */
    private static class HttpRequest {
        Callback<?> callback;
        HttpMethod method;

        HttpRequest(HttpMethod method) {
            this.method = method;
        }

        public HttpRequest setCookie() {
            return this;
        }

        public HttpRequest toFile() {
            return this;
        }

        public String run() {
            return null;
        }
    }

    /**
     * POST variant whose setters return the POST type so calls can keep chaining.
     */
    private static class HttpPostRequest extends HttpRequest {
        HttpPostRequest(HttpMethod method) {
            super(method);
        }

        public HttpPostRequest setParams(Map<String, String> params) {
            return this;
        }

        public HttpPostRequest setFiles(Map<String, File> files) {
            return this;
        }

        @Override
        public HttpPostRequest setCookie() {
            return this;
        }
    }

    public static HttpRequest get(String url, Callback<?> callback) {
        return new HttpRequest(HttpMethod.GET);
    }

    public static HttpPostRequest post(String url, Callback<?> callback) {
        return new HttpPostRequest(HttpMethod.POST);
    }

    public HttpRequest setCallback() {
        return null;
    }

    public static void cancel(String id) {
        get("", null).setCookie().run();
        post("", null).setCookie().setFiles(null).run();
    }

    public static void downloadImage(final String url,final ImageView imageview,final Context context,SimpleListener listener) {
        // A weak reference lets the view and its screen be collected during the download, in which
        // case the decoded bitmap is dropped.
        final WeakReference<ImageView> iv = new WeakReference<ImageView>(imageview);

        Thread downLoadThread = new Thread(){

            @Override
            public void run() {
                // Disables HTTP keep-alive only on devices older than Froyo.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
                    System.setProperty("http.keepAlive", "false");
                }

                DHttpClient httpClient = new DHttpClient();
                try {
                    InputStream ism = httpClient.downloadInMemory(url,context);
                    // A null stream yields a null bitmap, as does a stream that cannot be decoded,
                    // and setting null clears the view's image.
                    final Bitmap bitmap = ism == null ? null :BitmapFactory.decodeStream(ism);
                    // View changes must happen on the main thread, so the result is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        @Override
                        public void run() {
                            // The listener runs before the image is set, and it runs on both
                            // success and IOException.
                            if (listener != null) {
                                listener.onFinish();
                            }

                            ImageView imageView = iv.get();
                            if(imageView != null){

                                imageView.setImageBitmap(bitmap);
                            }

                        }
                    });
                } catch (IOException e) {
                    // On IOException only the listener is told; the view keeps its current image.
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    });
                }

            }
        };
        downLoadThread.start();
    }

    public interface SimpleListener {
        void onFinish();
    }

}
