/*
 * Implements the INetwork client. Each request is turned into RequestParams, run on the shared
 * HttpRequestExecutor, then checked, reported on and wrapped by parseResponse into an
 * HttpResponse. URLs that UrlUtil marks for transforming get a rewritten URL and host, plus signed
 * headers from buildApiRequest or buildSignedRequest. Other URLs pass through buildPlainRequest.
 * The async calls wrap the same synchronous paths in a RequestTask on the shared ThreadPool,
 * linked to its request by a weak reference so cancelRequest can find it. Timeout and scheme set
 * by setOption apply to every later request made through the singleton.
 */
package com.welbelio;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.autonavi.aps.amapapi.security.Encrypt;
import com.autonavi.aps.amapapi.utils.CoreUtil;
import com.autonavi.aps.amapapi.utils.ReportUtil;
import com.autonavi.aps.amapapi.utils.UrlUtil;
import com.autonavi.aps.amapapi.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetworkManager implements INetwork {

    HttpRequestExecutor httpExecutor = null;
    private Context context = null;
    /**
     * Used both as the connection timeout and as the socket timeout. It keeps the CoreUtil default
     * until setOption is called.
     */
    private int timeoutMs = CoreUtil.iTo;
    /**
     * Read only by buildApiRequest and buildSignedRequest; plain requests never get a protocol
     * set.
     */
    private boolean useHttps = false;
    /**
     * Collects the text about an auth failure during parseResponse; it is sent to ErrorReporter
     * and then emptied.
     */
    private StringBuilder errorLog = new StringBuilder();
    private static NetworkManager instance;

    /**
     * Holds the application context, so the singleton does not keep the caller's own context. A
     * failing SDK initialisation is swallowed, and construction still reaches the executor.
     */
    private NetworkManager(Context context) {
        this.context = context.getApplicationContext();
        try {
            SdkInitializer.getInstance().init(this.context);
        } catch (Throwable e) {
        }
        this.httpExecutor = HttpRequestExecutor.getInstance();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public void setOption(long timeout, boolean useHttps, int version) {
        try {
            this.useHttps = useHttps;
            // intValue keeps the low 32 bits of the value, so 5000 stays 5000 but 4294967296
            // becomes 0.
            this.timeoutMs = Long.valueOf(timeout).intValue();
        } catch (Throwable e) {
            CoreUtil.reportError(e, "NetworkManager", "setOption");
        }
    }

    /**
     * Writes into the caller's headers map and stores that same map in the result. Any throwable
     * ends the work early, and the partly filled params are returned; for example, a null map
     * fails at the first put, leaving every field unset. The "encr" value of "1" is what later
     * makes parseResponse decrypt the response body.
     */
    public RequestParams buildApiRequest(Context context, String url, String host, Map<String, String> headers, byte[] body) {
        RequestParams params = null;
        try {
            params = new RequestParams();
            headers.put("User-Agent", "AMAP_Location_SDK_Android 11.3.101");
            headers.put("KEY", AppInfoUtil.getApiKey(context));

            String nonce = SignatureUtil.generateNonce();
            String token1 = "key=" + AppInfoUtil.getApiKey(context);
            // This path always signs "key=" followed by the API key, whatever query the URL
            // carries.
            String signature = SignatureUtil.sign(context, nonce, token1);

            Map<String, String> mutableHeaders2 = headers;
            mutableHeaders2.put("", nonce);

            Map<String, String> mutableHeaders3 = headers;
            mutableHeaders3.put("scode", signature);

            // "5.3" adds the header and "5.2" does not. A version that does not parse as a number
            // throws, which skips every remaining step.
            if (Double.valueOf(CoreUtil.ENGINE_VERSION) >= 5.3) {
                Map<String, String> mutableHeaders4 = headers;
                mutableHeaders4.put("", "openapi");
            }
            Map<String, String> mutableHeaders5 = headers;
            mutableHeaders5.put("encr", "1");

            params.headers = headers;
            params.url = url;
            params.host = host;
            params.body = body;

            Context context1 = context;
            params.setProxy(ProxyUtil.getProxy(context1));

            int connTimeout = this.timeoutMs;
            params.setConnectionTimeout(connTimeout);

            int socketTimeout = this.timeoutMs;
            params.setSoTimeout(socketTimeout);

            boolean isHttps = this.useHttps;
            HttpConfig.Scheme scheme;
            // Only this flag picks the scheme; the scheme of the URL itself is not consulted.
            if (isHttps) {
                scheme = HttpConfig.Scheme.HTTPS;
            } else {
                scheme = HttpConfig.Scheme.HTTP;
            }

            params.setHttpProtocol(scheme);
        } catch (Throwable e) {
        }
        return params;
    }

    /**
     * Like buildApiRequest, but it signs the URL's normalised query when there is one. It adds
     * neither the engine-version header nor "encr", so its responses are never decrypted.
     */
    public RequestParams buildSignedRequest(Context context, String url, String host, Map<String, String> headers, byte[] body) {
        RequestParams params = null;
        try {
            params = new RequestParams();
            headers.put("User-Agent", "AMAP_Location_SDK_Android 11.3.101");
            headers.put("KEY", AppInfoUtil.getApiKey(context));

            String nonce = SignatureUtil.generateNonce();

            // Extract query parameters from URL for signature calculation
            String query = "";
            if (!TextUtils.isEmpty(url)) {
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                URL urlObj = new URL(decodedUrl);
                query = urlObj.getQuery();
                query = EncodingUtil.normalizeQuery(query);
            }

            // Calculate signature token
            String signature;
            // With no usable query, it signs the same "key=" token as buildApiRequest.
            if (TextUtils.isEmpty(query)) {
                // If no query parameters, use default format
                String signToken = "key=" + AppInfoUtil.getApiKey(context);
                signature = SignatureUtil.sign(context, nonce, signToken);
            } else {
                // If has query parameters, sign the processed query
                signature = SignatureUtil.sign(context, nonce, query);
            }

            headers.put("", nonce);
            headers.put("scode", signature);

            params.headers = headers;
            params.url = url;
            params.host = host;
            params.body = body;

            Context context1 = context;
            params.setProxy(ProxyUtil.getProxy(context1));

            int connTimeout = this.timeoutMs;
            params.setConnectionTimeout(connTimeout);

            int socketTimeout = this.timeoutMs;
            params.setSoTimeout(socketTimeout);

            boolean isHttps = this.useHttps;
            HttpConfig.Scheme scheme;
            if (isHttps) {
                scheme = HttpConfig.Scheme.HTTPS;
            } else {
                scheme = HttpConfig.Scheme.HTTP;
            }

            params.setHttpProtocol(scheme);
        } catch (Throwable e) {
        }
        return params;
    }

    /**
     * Passes the caller's headers through untouched, with no signing and no scheme; only the proxy
     * and timeouts are added.
     */
    public RequestParams buildPlainRequest(Context context, String url, String host, Map<String, String> headers, byte[] body) {
        RequestParams params = null;
        try {
            params = new RequestParams();
            params.headers = headers;
            params.url = url;
            params.host = host;
            params.body = body;

            Context context1 = context;
            params.setProxy(ProxyUtil.getProxy(context1));

            int connTimeout = this.timeoutMs;
            params.setConnectionTimeout(connTimeout);

            int socketTimeout = this.timeoutMs;
            params.setSoTimeout(socketTimeout);
        } catch (Throwable e) {
        }
        return params;
    }

    public HttpResponse sendRequest(HttpRequest request) {
        if (request == null) {
            return null;
        }
        RequestParams requestParams;
        if (UrlUtil.isNeedTransform(request.url)) {
            // Transform mode 0 yields the URL to call, and mode 1 yields the host.
            String url = UrlUtil.urlTransform(this.context, 0, request.url);
            String host = UrlUtil.urlTransform(this.context, 1, request.url);

            boolean useApiRequest = request.url.contains("");
            if (useApiRequest) {
                Context context1 = this.context;
                requestParams = buildApiRequest(context1, url, host, request.headers, request.body);
            } else {
                Context context2 = this.context;
                requestParams = buildSignedRequest(context2, url, host, request.headers, request.body);
            }
        } else {
            Context context = this.context;
            String url = request.url;
            // Without a transform, the whole URL also serves as the host.
            String host = request.url;
            Map<String, String> headers = request.headers;
            byte[] body = request.body;
            requestParams = buildPlainRequest(context, url, host, headers, body);
        }

        NetResponse netResponse = null;
        // If the executor returns, the codes stay 200 and 0. A NetworkException leaves netResponse
        // null and copies its codes instead. Any other exception type leaves this method uncaught.
        int statusCode = 200;
        int errorCode = 0;
        NetworkException networkException = null;

        try {
            netResponse = this.httpExecutor.request(requestParams);
        } catch (NetworkException ne) {
            networkException = ne;
            Log.d("NetworkManager", "StatusMessage: " + networkException.getStatusMessage());
            Log.d("NetworkManager", "ErrorMessage: " + networkException.getErrorMessage());
            statusCode = networkException.getStatusCode();
            errorCode = networkException.getErrorCode();
        }

        return parseResponse(request, requestParams, netResponse, statusCode, errorCode, networkException);
    }

    /**
     * Follows the same steps as sendRequest; get and async non-post requests come here.
     */
    public HttpResponse sendRequestLegacy(HttpRequest request) {
        if (request == null) {
            return null;
        }
        RequestParams requestParams;
        if (UrlUtil.isNeedTransform(request.url)) {
            String url = UrlUtil.urlTransform(this.context, 0, request.url);
            String host = UrlUtil.urlTransform(this.context, 1, request.url);

            boolean useApiRequest = request.url.contains("");
            if (useApiRequest) {
                Context context1 = this.context;
                requestParams = buildApiRequest(context1, url, host, request.headers, request.body);
            } else {
                Context context2 = this.context;
                requestParams = buildSignedRequest(context2, url, host, request.headers, request.body);
            }
        } else {
            Context context = this.context;
            String url = request.url;
            String host = request.url;
            Map<String, String> headers = request.headers;
            byte[] body = request.body;
            requestParams = buildPlainRequest(context, url, host, headers, body);
        }

        NetResponse netResponse = null;
        int statusCode = 200;
        int errorCode = 0;
        NetworkException networkException = null;

        try {
            netResponse = this.httpExecutor.request(requestParams);
        } catch (NetworkException ne) {
            networkException = ne;
            Log.d("NetworkManager", "StatusMessage: " + networkException.getStatusMessage());
            Log.d("NetworkManager", "ErrorMessage: " + networkException.getErrorMessage());
            statusCode = networkException.getStatusCode();
            errorCode = networkException.getErrorCode();
        }

        return parseResponse(request, requestParams, netResponse, statusCode, errorCode, networkException);
    }

    /**
     * First checks the received body and reports problems to ErrorReporter: type 4 for an empty
     * body or a failed check, 7 for an invalid user key, 8 for other auth failures, and 5 for an
     * HTML page. It then decrypts if the request was marked for it and wraps the result. The
     * reporting never stops the response from being returned.
     */
    public HttpResponse parseResponse(HttpRequest request, RequestParams params, NetResponse netResponse, int statusCode, int errorCode, Exception exception) {
        AmapLocation amapLocation = new AmapLocation("NULL", -1, -999);
        try {
            if (netResponse == null || netResponse.data == null || netResponse.data.length == 0) {
                ErrorReporter errorReporter = ErrorReporter.getInstance(this.context);
                long errorType = 4;
                String errorDetail = "open_error_cause";
                String errorMessage = TextDecoder.decode("");
                errorReporter.report(amapLocation, errorType, errorDetail, errorMessage);
            } else {
                // The request's own "gzipped" header, not the response's, decides whether to
                // ungzip. If ungz gives null, the raw bytes are used.
                String gzipHeader = "";
                if (params != null) {
                    Map<String, String> headers = params.headers;
                    if (headers != null) {
                        gzipHeader = headers.get("gzipped");
                    }
                }

                byte[] ungzipped = null;
                String headerValue = gzipHeader;
                if (TextUtils.equals(headerValue, "1")) {
                    ungzipped = Utils.ungz(netResponse.data);
                }

                byte[] responseData = ungzipped;
                if (responseData == null) {
                    byte[] originalData = netResponse.data;
                    responseData = originalData;
                }

                String responseStr = new String(responseData, "UTF-8");
                // A plain substring test marks an auth failure, before any JSON parsing is tried.
                boolean isAuthFailure = responseStr.contains("\"status\":\"0\"");

                if (isAuthFailure) {
                    StringBuffer debugInfo = new StringBuffer();
                    try {
                        Context context1 = this.context;
                        String appInfo = AppInfoUtil.getAppInfo(context1);
                        debugInfo.append("").append(appInfo);

                        // If the response has no gsid header, get returns null and the next line
                        // throws. That ends this block early, so csid is then left out of the
                        // debug text.
                        Map<String, List<String>> responseHeaders = netResponse.headers;
                        String gsidKey = "gsid";
                        List<String> gsidValues = responseHeaders.get(gsidKey);
                        String gsidValue = gsidValues.get(0);
                        boolean hasGsid = !TextUtils.isEmpty(gsidValue);
                        if (hasGsid) {
                            debugInfo.append("#gsid#").append(gsidValue);
                        }

                        String csid = netResponse.csid;
                        boolean hasCsid = !TextUtils.isEmpty(csid);
                        if (hasCsid) {
                            debugInfo.append("#csid#" + csid);
                        }
                    } catch (Throwable e) {
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        boolean hasStatus = jsonObject.has("status");
                        boolean hasInfo = jsonObject.has("info");
                        boolean isValidFormat = hasStatus && hasInfo;

                        if (!isValidFormat) {
                            this.errorLog.append("json is error:").append(responseStr).append(debugInfo).append("#0702");
                        }

                        String statusKey = "status";
                        // getString throws when a key is absent. For
                        // {"status":"0","info":"INVALID_USER_KEY"} with no infocode, the "auth
                        // fail" text is skipped and the "json exception" text with #0703 is logged
                        // instead.
                        String status = jsonObject.getString(statusKey);
                        String infoKey = "info";
                        String info = jsonObject.getString(infoKey);
                        String infoCodeKey = "infocode";
                        String infoCode = jsonObject.getString(infoCodeKey);

                        String statusFailureValue = "0";
                        boolean isStatusFailure = statusFailureValue.equals(status);
                        if (isStatusFailure) {
                            this.errorLog.append("auth fail:").append(info).append(debugInfo).append("#0701");
                            ReportUtil.reportLocError(netResponse.requestUrl, infoCode, info);
                        }
                    } catch (Throwable e) {
                        // Failures while recording this error fall through to the outer handler
                        this.errorLog.append("json exception error:").append(e.getMessage()).append(debugInfo).append("#0703");
                        String tag = "parser";
                        String method = "paseAuthFailurJson";
                        CoreUtil.reportError(e, tag, method);
                    }

                    String invalidUserKeyStr = "\"info\":\"INVALID_USER_KEY\"";
                    String eventName = "open_error_cause";
                    boolean hasInvalidKey = responseStr.contains(invalidUserKeyStr);
                    // Invalid user keys get type 7; both other outcomes report type 8.
                    if (hasInvalidKey) {
                        long errorType = 7;
                        ErrorReporter errorReporter = ErrorReporter.getInstance(this.context);
                        String errorMsg = this.errorLog.toString();
                        errorReporter.report(amapLocation, errorType, eventName, errorMsg);
                    } else {
                        String unknownErrorStr = "\"info\":\"UNKNOWN_ERROR\"";
                        boolean hasUnknownError = responseStr.contains(unknownErrorStr);
                        if (hasUnknownError) {
                            long errorType = 8;
                            ErrorReporter errorReporter = ErrorReporter.getInstance(this.context);
                            String errorMsg = this.errorLog.toString();
                            errorReporter.report(amapLocation, errorType, eventName, errorMsg);
                        } else {
                            long errorType = 8;
                            ErrorReporter errorReporter = ErrorReporter.getInstance(this.context);
                            String errorMsg = this.errorLog.toString();
                            errorReporter.report(amapLocation, errorType, eventName, errorMsg);
                        }
                    }

                    // Emptying the log here keeps the text of one failure out of the next report.
                    int logLength = this.errorLog.length();
                    if (logLength > 0) {
                        int logLength2 = this.errorLog.length();
                        this.errorLog.delete(0, logLength2);
                    }
                } else {
                    String htmlPageStr = "</body></html>";
                    boolean maybeHijacked = responseStr.contains(htmlPageStr);
                    // A body that ends an HTML page in an otherwise normal response is reported as
                    // type 5.
                    if (maybeHijacked) {
                        String eventName = "open_error_cause";
                        long errorType = 5;
                        String errorMsg = "请求可能被劫持了#0502";
                        ErrorReporter.getInstance(this.context).report(amapLocation, errorType, eventName, errorMsg);
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable during the checks, such as an unsupported charset, is reported as type
            // 4 with its message.
            ErrorReporter errorReporter = ErrorReporter.getInstance(this.context);
            long errorType = 4;
            String eventName = "open_error_cause";
            String errorMsg = "check response exception ex is" + e.getMessage() + "#0403";
            errorReporter.report(amapLocation, errorType, eventName, errorMsg);
        }

        // This line is outside the try, so params must not be null here.
        Map<String, String> headers = params.headers;
        boolean isEncrypted = false;

        if (headers != null) {
            if (!headers.isEmpty()) {
                String encryptKey = "encr";
                String encryptValue = "1";
                String actualValue = headers.get(encryptKey);
                isEncrypted = encryptValue.equals(actualValue);
            }
        }

        // Only requests built by buildApiRequest carry "encr" as "1". The checks above saw the
        // bytes as received; only the returned body is decrypted.
        if (isEncrypted && netResponse != null) {
            byte[] responseBytes = netResponse.data;
            byte[] decrypted = Encrypt.decryptRsponse(responseBytes);
            netResponse.data = decrypted;
        }

        HttpResponse httpResponse = new HttpResponse();

        // The body or stream and the headers are filled only when data exists. The status code,
        // error code and exception are always copied.
        boolean hasNetResponse = netResponse != null;
        if (hasNetResponse) {
            byte[] responseStream = netResponse.data;
            if (responseStream != null) {
                if (request.returnBytes) {
                    byte[] responseBytes = netResponse.data;
                    httpResponse.body = responseBytes;
                } else {
                    byte[] inputStream = netResponse.data;
                    ByteArrayInputStream byteInputStream = new ByteArrayInputStream(inputStream);
                    httpResponse.stream = byteInputStream;
                }
                httpResponse.headers = netResponse.headers;
            }
        }
        httpResponse.statusCode = statusCode;
        httpResponse.errorCode = errorCode;
        httpResponse.errorException = exception;

        return httpResponse;
    }

    @Override
    public HttpResponse post(HttpRequest request) {
        return sendRequest(request);
    }

    @Override
    public HttpResponse get(HttpRequest request) {
        return sendRequestLegacy(request);
    }

    /**
     * Returns at once; the callback runs later on a pool thread, through sendRequest.
     */
    @Override
    public void post(HttpRequest request, ICallback callback) {
        submit(new RequestTask(request, callback, true));
    }

    @Override
    public void get(HttpRequest request, ICallback callback) {
        submit(new RequestTask(request, callback, false));
    }

    /** The request's task leaves the pool, or is interrupted; it does not call back. */
    @Override
    public void cancelRequest(HttpRequest request) {
        // A request that was never submitted, or whose task has already been collected, leaves
        // nothing to cancel, and the call does nothing.
        Object task = request == null || request.requestImpl == null ? null : request.requestImpl.get();
        if (task instanceof RequestTask) {
            ((RequestTask) task).cancel();
        }
    }

    /** Posts the file's bytes to the URL, under its name in the header "File-Name". */
    @Override
    public void upLoadFile(String filename, String url, File file, ICallback callback) {
        HttpRequest request = new HttpRequest();
        request.url = url;
        request.addHeader("File-Name", filename);
        try {
            // Reads the whole file into memory as the request body.
            request.body = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // A read failure calls back at once on the caller's thread with status -1 and sends
            // nothing; callback must not be null here.
            callback.onResponse(new HttpResponse(e, -1), request);
            return;
        }
        post(request, callback);
    }

    private void submit(RequestTask task) {
        // The link is set before the task is queued, so cancelRequest can reach a task that is
        // still waiting. Being weak, it does not keep a finished task alive through the request.
        task.request.requestImpl = new WeakReference<Object>(task);
        ThreadPool.getInstance().submit(task);
    }

    /** An async request on the client's pool; it calls back unless cancelled. */
    private final class RequestTask extends PoolTask {
        final HttpRequest request;
        final ICallback callback;
        final boolean post;
        /**
         * Written from onTaskCancelled and read on the pool thread that runs the task, hence
         * volatile.
         */
        volatile boolean cancelled;

        RequestTask(HttpRequest request, ICallback callback, boolean post) {
            this.request = request;
            this.callback = callback;
            this.post = post;
        }

        @Override
        public void runTask() {
            // A cancel that lands during the call does not stop the request; it only suppresses
            // the callback.
            HttpResponse response = post ? sendRequest(request) : sendRequestLegacy(request);
            if (!cancelled && callback != null) {
                callback.onResponse(response, request);
            }
        }

        @Override
        protected void onTaskCancelled() {
            // Only sets the flag; a request already in flight finishes, and runTask then skips the
            // callback.
            cancelled = true;
        }
    }
}
