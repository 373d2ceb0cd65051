/*
 * Wraps one shared OkHttpClient behind a lazily built singleton and sends GET, form, JSON, raw
 * string and multipart requests asynchronously, plus an APK download written into the external
 * downloads directory and later installed from there. Every request method except downloadApk
 * picks a ResultCallback (DEFAULT_CALLBACK when null) and follows the same response path: a
 * cancelled call, or one rejected by validateResponse, is closed and reported through
 * notifyFailure, and any other response goes to parseNetworkResponse. Failures reach the callback
 * through the Platform object, whose execute runs onError and then onAfter. The client and
 * platform fields are set in the constructor and replaced by rebuildClient, and cancelByTag only
 * looks at the current client's dispatcher.
 */
package com.common.network.http;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PathUtils;
import com.common.network.http.callback.ResultCallback;
import com.common.network.util.LogUtil;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpHelper {

    private final static String TAG = "OkHttpUtils";

    /**
     * Media type of the body built in postJsonString, whatever Content-Type header value the
     * caller passes there.
     */
    public final static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * volatile so that the double-checked lock in getInstance cannot hand another thread a
     * reference to an instance whose fields are not yet visible.
     */
    private static volatile OkHttpHelper instance;

    /**
     * Replaced wholesale by rebuildClient; a call keeps running on the client it was created from,
     * even after the field changes.
     */
    private OkHttpClient client;
    /**
     * Executes the Runnable built in notifyFailure; it stays null if the constructor's SSL setup
     * throws.
     */
    private Platform platform;

    /**
     * Receives the outcome of downloadApk; its methods are called directly on the thread running
     * OkHttp's callback, not through platform.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(int currentLength);

        void onSuccess(File file);

        void onError();
    }

    /**
     * Builds the default client with 60-second connect, read and write timeouts, a TLS socket
     * factory from an SSLContext created with null key and trust managers, and Stetho as a network
     * interceptor. If getting or initialising the SSLContext throws, the error is only printed,
     * and client and platform stay null.
     */
    private OkHttpHelper() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .sslSocketFactory(sslContext.getSocketFactory())
                    .addNetworkInterceptor(new StethoInterceptor())
                    .build();
            platform = Platform.get();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

    }

    /**
     * Swaps in a new client with the same settings plus the given application interceptor, which
     * OkHttp runs before the Stetho network interceptor on each call. Calls already enqueued stay
     * on the old client, so cancelByTag, which reads the current client's dispatcher, no longer
     * reaches them.
     */
    public void rebuildClient(Interceptor interceptor) {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .sslSocketFactory(sslContext.getSocketFactory())
                    .addNetworkInterceptor(new StethoInterceptor())
                    .build();
            platform = Platform.get();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

    }


    /**
     * 通过单例模式获取实例
     */
    public static OkHttpHelper getInstance() {
        // Double-checked locking: the first, unsynchronised test skips the class lock once the
        // instance exists, and the second test inside the lock stops two threads that both saw
        // null from each building an instance.
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null)
                    instance = new OkHttpHelper();
            }
        }

        return instance;
    }

    /**
     * 上传文件
     *
     * @param callback       请求后的处理回调，如显示结果等，为null时使用默认回调
     * @param requestCode    请求码
     * @param params         上传携带的参数
     * @param url            上传的路径
     */
    public void uploadFile(Context context, String url, final int requestCode, File file,
                           Map<String, String> params, final ResultCallback callback, final Object tag) {
        final ResultCallback finalCallback;
        if (callback == null) {
            finalCallback = ResultCallback.DEFAULT_CALLBACK;
        } else {
            finalCallback = callback;
        }
        RequestBody fileBody;
        // FORM multipart body; when a file is present, its part is added before the text fields
        // from params.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // With a null file, only the params fields are sent.
        if (file != null) {
            // MediaType.parse() 里面是上传的文件类型。
            fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            String filename = file.getName();
            // 参数分别为， 请求key ，文件名称 ， RequestBody
            builder.addFormDataPart("fileImage", file.getName(), fileBody);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" instead of
                // throwing.
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }


        }
        // Unlike the other request methods, this request is tagged with the Context, so
        // cancelByTag must be given that same Context to cancel an upload.
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .tag(context)
                .build();
        // Response path shared with every other request method except downloadApk: network
        // failures and cancellations go to notifyFailure, and a successful response is handed to
        // parseNetworkResponse without being closed here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(call, e, finalCallback, requestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A call cancelled after its response arrived is still reported as a failure, with
                // a new "Canceled!" IOException, and its response is closed first.
                if (call.isCanceled()) {
                    response.close();
                    IOException e = new IOException("Canceled!");
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                // validateResponse decides what counts as success; on false the response is closed
                // and the status goes into the message, e.g. a 500 gives "request failed ,
                // response's code is : 500".
                if (!finalCallback.validateResponse(response, requestCode)) {
                    response.close();
                    IOException e = new IOException("request failed , response's code is : " + response.code());
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                // Any exception thrown while parsing, not only an IOException, is sent to onError
                // instead of propagating out of OkHttp's callback.
                try {
                    finalCallback.parseNetworkResponse(response, requestCode, tag);

                } catch (Exception e) {
                    notifyFailure(call, e, finalCallback, requestCode);
                }
            }
        });

    }

    /**
     * 发起表单 Body 请求
     */
    public void postForm(Context context, String url, final int requestCode, Map<String, String> content,
                         final ResultCallback callback, final Object tag, String contentType) {
        final ResultCallback finalCallback;
        if (callback == null) {
            finalCallback = ResultCallback.DEFAULT_CALLBACK;
        } else {
            finalCallback = callback;
        }
        FormBody.Builder builder = new FormBody.Builder();

        // Each map entry becomes one url-encoded form field, e.g. {a=1, b=2} is sent as a=1&b=2;
        // content must not be null because keySet is read directly.
        Set<String> strings = content.keySet();

        for (String string : strings) {
            builder.add(string, content.get(string));

        }
        RequestBody requestBody = builder.build();

        // contentType is added as an extra header. The tag is the boxed requestCode, so
        // cancelByTag(Integer.valueOf(requestCode)) matches it through Integer.equals.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", contentType)
                .post(requestBody)
                .tag(requestCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(call, e, finalCallback, requestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) {
                    response.close();
                    IOException e = new IOException("Canceled!");
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                if (!finalCallback.validateResponse(response, requestCode)) {
                    response.close();
                    IOException e = new IOException("request failed , response's code is : " + response.code());
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                try {
                    finalCallback.parseNetworkResponse(response, requestCode, tag);
                } catch (Exception e) {
                    notifyFailure(call, e, finalCallback, requestCode);
                }
            }
        });

    }

    /**
     * 默认Content-Type为application/json
     */
    public void postFormDefault(Context context, String url, final int requestCode, Map<String, String> content,
                                final ResultCallback callback, final Object tag) {
        // Delegates to postForm with "application/json;charset=UTF-8" as the header value; the
        // body is still the form body that postForm builds.
        postForm(context, url, requestCode, content, callback, tag, "application/json;charset=UTF-8");
    }

    /**
     * 发起Body 请求，将Map转为JSON字符串发送
     *
     * @param contentType 请求头中的 Content-Type
     */
    public void postJsonString(Context context, String url, final int requestCode, Map<String, String> content,
                               final ResultCallback callback, final Object tag, String contentType) {
        final ResultCallback finalCallback;
        if (callback == null) {
            finalCallback = ResultCallback.DEFAULT_CALLBACK;
        } else {
            finalCallback = callback;
        }
        // Gson serialises the whole map into one JSON object, e.g. {a=1} becomes {"a":"1"}; the
        // body's media type is always JSON_TYPE, whatever contentType holds.
        RequestBody requestBody = RequestBody.create(JSON_TYPE, GsonUtils.toJson(content));

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", contentType)
                .post(requestBody)
                .tag(requestCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(call, e, finalCallback, requestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) {
                    response.close();
                    IOException e = new IOException("Canceled!");
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                if (!finalCallback.validateResponse(response, requestCode)) {
                    response.close();
                    IOException e = new IOException("request failed , response's code is : " + response.code());
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                try {
                    finalCallback.parseNetworkResponse(response, requestCode, tag);
                } catch (Exception e) {
                    notifyFailure(call, e, finalCallback, requestCode);
                }
            }
        });

    }

    /**
     * Same response handling as postJsonString, but the JSON text comes from org.json's JSONObject
     * built from the map, and the request's content type comes from the body's JSON media type.
     */
    public void postJsonMap(Context context, String url, final int requestCode, Map<String, String> content,
                            final ResultCallback callback, final Object tag, String contentType) {
        final ResultCallback finalCallback;
        if (callback == null) {
            finalCallback = ResultCallback.DEFAULT_CALLBACK;
        } else {
            finalCallback = callback;
        }
        JSONObject jsonObject = new JSONObject(content);


        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .tag(requestCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(call, e, finalCallback, requestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) {
                    response.close();
                    IOException e = new IOException("Canceled!");
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                if (!finalCallback.validateResponse(response, requestCode)) {
                    response.close();
                    IOException e = new IOException("request failed , response's code is : " + response.code());
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                try {
                    finalCallback.parseNetworkResponse(response, requestCode, tag);
                } catch (Exception e) {
                    notifyFailure(call, e, finalCallback, requestCode);
                }

            }
        });

    }

    public void postJsonMapDefault(Context context, String url, final int requestCode, Map<String, String> content,
                                   final ResultCallback callback, final Object tag) {
        // Fixes the contentType argument to "application/json;charset=UTF-8".
        postJsonMap(context, url, requestCode, content, callback, tag, "application/json;charset=UTF-8");
    }

    /**
     * 发起Body 请求，直接发送字符串内容
     *
     * @param contentType 请求头中的 Content-Type
     */
    public void postString(Context context, String url, final int requestCode, String content,
                           final ResultCallback callback, final Object tag, String contentType) {
        final ResultCallback finalCallback;
        if (callback == null) {
            finalCallback = ResultCallback.DEFAULT_CALLBACK;
        } else {
            finalCallback = callback;
        }
        // The string is sent as-is, with its body media type parsed from contentType, and the same
        // value is also added as a header.
        RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), content);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", contentType)
                .post(requestBody)
                .tag(requestCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(call, e, finalCallback, requestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) {
                    response.close();
                    IOException e = new IOException("Canceled!");
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                if (!finalCallback.validateResponse(response, requestCode)) {
                    response.close();
                    IOException e = new IOException("request failed , response's code is : " + response.code());
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                try {
                    finalCallback.parseNetworkResponse(response, requestCode, tag);
                } catch (Exception e) {
                    notifyFailure(call, e, finalCallback, requestCode);
                }
            }
        });

    }

    /**
     * 默认Content-Type为application/json
     */
    public void postStringDefault(Context context, String url, final int requestCode, String content,
                                  final ResultCallback callback, final Object tag) {
        // Sends content with "application/json;charset=UTF-8" as both the body media type and the
        // header.
        postString(context, url, requestCode, content, callback, tag, "application/json;charset=UTF-8");
    }

    /**
     * 发起GET 请求
     */
    public void get(Context context, String url, final int requestCode,
                    final ResultCallback callback, final Object tag) {
        final ResultCallback finalCallback;
        if (callback == null) {
            finalCallback = ResultCallback.DEFAULT_CALLBACK;
        } else {
            finalCallback = callback;
        }
        // No method is set, so OkHttp's builder defaults to GET; as in the POST methods, the tag
        // is the boxed requestCode.
        Request request = new Request.Builder()
                .url(url)
                .tag(requestCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(call, e, finalCallback, requestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) {
                    response.close();
                    IOException e = new IOException("Canceled!");
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                if (!finalCallback.validateResponse(response, requestCode)) {
                    response.close();
                    IOException e = new IOException("request failed , response's code is : " + response.code());
                    notifyFailure(call, e, finalCallback, requestCode);
                    return;
                }
                try {
                    finalCallback.parseNetworkResponse(response, requestCode, tag);
                } catch (Exception e) {
                    notifyFailure(call, e, finalCallback, requestCode);
                }
            }
        });

    }

    /**
     * Looks for the APK at the same downloads path that downloadApk writes to; if it is missing,
     * it logs and returns, and otherwise it passes the file to AppUtils.installApp.
     */
    public static void installApk(Context context) {
        File apkFile = new File(PathUtils.getExternalDownloadsPath() + "/yoli.apk");
        if (!apkFile.exists()) {
            LogUtil.log(TAG, "并未发现安装文件");
            return;
        }
        AppUtils.installApp(apkFile);
    }

    /**
     * 通过 Platform 回调请求失败
     */
    public void notifyFailure(final Call call, final Exception e, final ResultCallback callback, final int requestCode) {
        // Returns without doing anything for a null callback.
        if (callback == null)
            return;

        // onError and onAfter run one after the other inside a single Runnable given to
        // platform.execute, so onAfter follows onError within the same task.
        platform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, requestCode);
                callback.onAfter(requestCode);
            }
        });
    }

    /**
     * 根据TAG取消请求
     */
    public void cancelByTag(Object tag) {
        // Both the dispatcher's waiting calls and its in-flight calls are scanned, because a
        // matching call may be in either list. tag must not be null, since equals is called on it,
        // and it has to equal a boxed request code or, for uploads, the Context.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 下载apk
     */
    public void downloadApk(Context context, String url, final DownloadListener listener) {
        // Plain GET with no tag and no ResultCallback. Only isSuccessful (a 2xx code) is checked,
        // and the body is streamed to yoli.apk in the external downloads directory.
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reach the listener directly on OkHttp's callback thread,
                // without going through platform.
                listener.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onError();
                    return;
                }
                writeResponseToFile(response, new File(PathUtils.getExternalDownloadsPath() + "/yoli.apk"), listener);


            }

        });
    }

    /**
     * 获取apk文件路径
     *
     * @return apk文件
     */
    public static File getApkFile(Context context) {
        File file;
        // Uses the root of external storage when its state is MEDIA_MOUNTED and the app's cache
        // directory otherwise. This path is not the downloads path used by downloadApk and
        // installApk.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {

            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yoli.apk");
        } else {
            file = new File(context.getCacheDir().getAbsolutePath() + "/yoli.apk");
        }
        LogUtil.log(TAG, "file " + file.getAbsolutePath());
        return file;
    }

    /**
     * Copies the body to the file in 1024-byte chunks until read returns -1, and FileOutputStream
     * replaces any earlier content. onSuccess is called once the loop ends. A
     * FileNotFoundException, such as a target directory that cannot be written, or any other
     * IOException calls onError instead. Both streams are closed in finally, and any error on
     * close is ignored.
     */
    public static void writeResponseToFile(final Response response,
                                           final File file, final DownloadListener listener) {

        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        OutputStream os = null;
        try {
            is = response.body().byteStream();
            response.body().contentLength();
            os = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            listener.onSuccess(file);

            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onError();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError();
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Returns the absolute path of dirPath under the app's internal files directory, creating it
     * and any missing parents first.
     */
    private String getOrCreateDir(Context context, String dirPath) throws IOException {

        File cacheDir = new File(context.getFilesDir(), dirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    /**
     * 取得文件名
     */
    private
    @NonNull
    String getFileName(String url) {

        return url.substring(url.lastIndexOf("/") + 1);
    }
}
