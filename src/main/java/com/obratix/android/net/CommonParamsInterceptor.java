/*
 * An OkHttp interceptor that adds User-Agent and Api-Version headers to each non-multipart
 * request, then app and device parameters plus a "sign" value. For GET the parameters go into the
 * query string; for POST the form body is rebuilt with the original fields, then the common ones.
 * The sign is an MD5 of the parameter values joined in sorted-key order, keyed with
 * CoreModel.appKey, and is added after the signed map is built, so it never signs itself. Requests
 * with other methods get only the headers.
 */
package com.obratix.android.net;

import android.os.Build;

import com.obratix.android.model.CoreModel;
import com.obratix.android.utils.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Adds common parameters, headers and the request sign
 */
public class CommonParamsInterceptor implements Interceptor {

    public static final String WEB_CODE_VALUE = "6";

    public static final String ONE_SDK_VERSION = "one-sdk-ver";
    
    public static final String SIGN = "sign";
    
    public static final String WEB_CODE = "web_code";
    
    public static final String SDK_INSTALL_ID = "sdk_install_id";

    private static final String GAME_ID = "game_id";

    private static final String SERVER_ID = "server_id";

    private static final String MERCHANT_ID = "merchant_id";

    private static final String APP_VER = "app_ver";

    private static final String SDK_VER = "sdk_ver";

    private static final String CHANNEL_ID = "channel_id";

    private static final String PLATFORM = "platform";

    private static final String PLATFORM_TYPE = "platform_type";

    private static final String MODEL = "model";

    private static final String PF_VER = "pf_ver";

    private static final String UDID = "udid";

    private static final String DP = "dp";

    private static final String ADID = "adid";

    private static final String TIMESTAMP = "timestamp";

    private static final String AD_EXT = "ad_ext";

    private static final String USER_AGENT = "User-Agent";

    private static final String API_VERSION = "Api-Version";

    private static final String METHOD_GET = "GET";

    private static final String METHOD_POST = "POST";

    private static final String ITEM_NAME = "item_name";

    private static final String ITEM_DESC = "item_desc";

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String TRACE_ID = "trace_id";

    private static final String DOMAIN = "domain";

    private static final String SDK_LOG_TYPE = "sdk_log_type";

    private static final String IS_ROOT = "isRoot";

    private static final String OPERATORS = "operators";

    private static final String LANG = "lang";

    private static final String NET = "net";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RequestBody body = request.body();

        // Multipart uploads are passed on unchanged, with no headers, common parameters or sign.
        if (body != null && body instanceof MultipartBody) {// 上传文件 跳过
            return chain.proceed(request);
        }

        request = setParams(request);
        return chain.proceed(request);
    }

    /**
     * 添加基本参数
     */
    private Map<String, String> getCommonParams() {
        // A HashMap gives no set order, which is harmless because createLinkStringByValue sorts
        // the keys before signing.
        Map<String, String> params = new HashMap<String, String>();
        params.put(GAME_ID, CoreModel.appId);
        params.put(SERVER_ID, CoreModel.serverId);
        params.put(MERCHANT_ID, CoreModel.merchantId);
        params.put(APP_VER, CoreModel.app_ver);
        params.put(SDK_VER, CoreModel.sdk_ver);
        params.put(CHANNEL_ID, CoreModel.channel);
        params.put(PLATFORM, "fgo_mycard");
        params.put(PLATFORM_TYPE, CoreModel.platform);
        params.put(MODEL, Build.MODEL);
        params.put(PF_VER, Build.VERSION.RELEASE);
        params.put(UDID, CoreModel.udid);
        params.put(DP, CoreModel.dp);
        params.put(ADID, CoreModel.getAdid());
        // The timestamp is taken per request, so two identical calls carry different signs.
        params.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AD_EXT, CoreModel.ad_ext);
        return params;
    }

    /**
     * 设置请求参数
     * 
     * @param request
     * @return Request
     */
    private Request setParams(Request request) {
        // 添加header
        Request.Builder builder = request.newBuilder();
        // addHeader appends a value rather than replacing one, so a request that already has these
        // headers ends up with two values.
        builder.addHeader(USER_AGENT, NetConstants.getUserAgent());
        builder.addHeader(API_VERSION, NetConstants.getApiVersion());

        if (METHOD_GET.equals(request.method())) {// get
            // 获取原有的HttpUrl实例 重组新的HttpUrl
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
            // 添加公共参数
            Map<String, String> params = getCommonParams();
            Set<Map.Entry<String, String>> paramsSet = params.entrySet();
            for (Map.Entry<String, String> entry : paramsSet) {
                // A null value, such as an unset CoreModel field, leaves that parameter out of
                // both the URL and the sign.
                if (entry.getKey() != null && entry.getValue() != null) {
                    httpUrlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            HttpUrl url = httpUrlBuilder.build();
            // 重新构建请求的HttpUrl参数
            Set<String> queryNames = url.queryParameterNames();
            Map<String, String> queryMap = new HashMap<String, String>();
            for (String name : queryNames) {
                // The map is built from the final URL, so it covers the caller's own query
                // parameters as well as the common ones. queryParameter returns the first decoded
                // value, so for a repeated name only that value is signed.
                queryMap.put(name, url.queryParameter(name));
            }
            String sign = signQueryMap(queryMap);
            httpUrlBuilder.addEncodedQueryParameter(SIGN, sign);
            builder.url(httpUrlBuilder.build());
        } else if (METHOD_POST.equals(request.method())) {// post

            FormBody.Builder formParamsBody = new FormBody.Builder();
            // Only FormBody fields are copied; any other POST body is not, so the new body holds
            // just the common parameters.
            if (request.body() instanceof FormBody) {// 普通方式提交文本数据
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); ++i) {
                    String encodedName = body.encodedName(i);
                    String encodedValue = body.encodedValue(i);
                    if (encodedName != null && encodedValue != null) {
                        // addEncoded keeps the copied names and values exactly as they were
                        // already encoded.
                        formParamsBody.addEncoded(encodedName, encodedValue);
                    }
                }
            }

            // 添加公共参数
            Map<String, String> commonParams = getCommonParams();
            Set<Map.Entry<String, String>> commonParamsSet = commonParams.entrySet();
            for (Map.Entry<String, String> entry : commonParamsSet) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    formParamsBody.addEncoded(entry.getKey(), entry.getValue());
                }
            }
            // 重新构建new的FormBody
            FormBody newFormBody = formParamsBody.build();

            Map<String, String> queryMap = new HashMap<String, String>();

            // name(i) and value(i) return decoded text, and a repeated name keeps its last value
            // here because put overwrites, which differs from the GET path.
            for (int i = 0; i < newFormBody.size(); i++) {
                String name = newFormBody.name(i);
                String value = newFormBody.value(i);
                queryMap.put(name, value);
            }

            String sign = signQueryMap(queryMap);
            formParamsBody.addEncoded(SIGN, sign);
            // post replaces the original body with the rebuilt form, which ends with the sign
            // field.
            builder.post(formParamsBody.build());
        }
        return builder.build();
    }

    private String signQueryMap(Map<String, String> queryMap) {
        return buildRequestSign(queryMap);
    }

    private String buildRequestSign(Map<String, String> sPara) {
        String prestr = createLinkStringByValue(sPara);
        // The joined value string from createLinkStringByValue is signed by MD5.sign together with
        // the app key.
        return MD5.sign(prestr, CoreModel.appKey);
    }

    /**
     * 按参数名排序后直接拼接参数值（跳过item_name、item_desc）
     * 
     * @param params
     *            请求参数集合
     * @return 拼接成的字符串
     */
    private String createLinkStringByValue(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys are sorted in natural String order, with uppercase before lowercase. Example: {b=2,
        // a=1, item_name=x} sorts to a, b, item_name, and item_name is skipped, so the signed
        // string is "12". Values are joined with no separator and no key names.
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // A HashMap can hold one null key; it is skipped rather than sorted into the output.
            if (key == null) {
                continue;
            }

            if (key.equalsIgnoreCase(ITEM_NAME) || key.equalsIgnoreCase(ITEM_DESC)) {
                continue;
            }
            String value = params.get(key);
            // A null value is appended as the text "null"; on the GET path, a query name given
            // with no "=" gives such a null.
            content.append(value);
        }
        return content.toString();
    }
}
