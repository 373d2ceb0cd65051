/*
 * OkHttp interceptor that lets each request run, then inspects responses whose URL starts with
 * HttpURLs.YOLI_IP. It reads the buffered body as UTF-8 text, parses it as a BaseParser and reacts
 * to two codes. On -200 it shows a login reminder toast and, 2000 ms later on the application's
 * main handler, calls logout and posts a FlagHolder. On -300 it shows the server message as a
 * toast. The same response object is returned in every case.
 */
package com.garrator.yoli.network.intercepter;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.event.FlagHolder;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseHandleIntercepter implements Interceptor {

    private String TAG = ResponseHandleIntercepter.class.getName();

    Charset charset = Charset.forName("UTF-8");


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Proceeding before the try block means failures from the chain itself reach the caller;
        // only the inspection below is guarded.
        Response originalResponse = chain.proceed(request);
        Logger.log(TAG + " ---开始处理-- ");
        try {
            Logger.log(TAG + " ---url-- " + request.url().toString());
            // Responses from other URLs skip the body read entirely.
            if (request.url().toString().startsWith(HttpURLs.YOLI_IP)){
                // Reads from a clone of the source buffer, so the caller can still consume the
                // body bytes. request() first pulls the whole body into that buffer.
                originalResponse.body().source().request(Long.MAX_VALUE);
                String string = originalResponse.body().source().buffer().clone().readString(charset);
                Logger.log(TAG + " ---开始-123- " + string);
                BaseParser baseParser = GsonUtils.fromJson(string, BaseParser.class);
                Logger.log(TAG + " ---开始-- " + baseParser.getCode());
                if (baseParser.getCode() == -200) {
                    ToastUtils.showLong(StringUtils.getString(R.string.login_remind));
                    // Logout and the FlagHolder post run on the main handler after 2000 ms, not on
                    // the interceptor's thread.
                    YoliApplication.getInstance().getMainHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    YoliApplication.getInstance().logout();
                                    CommonUtils.getInstance().post(new FlagHolder());
                                }
                            }, 2000L);
                } else if (baseParser.getCode() == -300) {
                    ToastUtils.showLong("" + baseParser.getMsg());
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing ends here and is only logged, including a null
            // body or a null parse result; the response is still returned.
            Logger.log(TAG + " ---报错-- " + e.getMessage());
        }
        return originalResponse;
    }
}
