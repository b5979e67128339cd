/*
 * Sends one upload. The request bytes are gzip-compressed, passed through the native xxt call with
 * argument 1, and posted with the product headers, an "ext" header of 120 and the given timeout.
 * Only status 200 with a body of exactly "true" gives OK, and a local gateway response becomes a
 * result of -1 carrying its arg1 and reason. Every other outcome gives RETRY, including empty
 * intermediate data, a null response and any thrown error.
 */
package com.amap.location.uptunnel.net;

import com.amap.location.g.upload.UploadResult;
import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.gateway.LocalHttpResponse;
import com.amap.location.support.util.GZipUtils;

public class UpNetHelper {
	private static final String TAG = "upnethelper";

	public static UploadResult upload(final String url, byte[] reqBytes, int timeout) {
		try {
			// gzip ,xxt 数据
			byte[] gzipBytes = GZipUtils.compress(reqBytes);
			if (gzipBytes == null || gzipBytes.length == 0) {
				ALLog.w(TAG, "gzip is null");
				return UploadResult.RETRY;
			}

			byte[] bodyBytes = AmapContext.getNativeAbility().xxt(gzipBytes, 1);
			if (bodyBytes == null || bodyBytes.length == 0) {
				ALLog.w(TAG, "xxt is null");
				return UploadResult.RETRY;
			}

			HttpRequest httpRequest = new HttpRequest();
			httpRequest.url = url;
			httpRequest.addProductHeader();
			httpRequest.addHeader("ext", "120");
			httpRequest.body = bodyBytes;
			httpRequest.timeout = timeout;
			HttpResponse response = AmapContext.getNetwork().post(httpRequest);
			// The local gateway's refusal has no body: it throttles instead of retrying.
			if (response instanceof LocalHttpResponse) {
				return new UploadResult(-1, ((LocalHttpResponse) response).arg1, ((LocalHttpResponse) response).reason);
			}
			if (response == null || response.body == null) {
				ALLog.w(TAG, "httpPost-网络返回结果为 null");
				return UploadResult.RETRY;
			}

			int code = response.statusCode;
			// The body is decoded as UTF-8 and compared case-sensitively, so "TRUE" or "true"
			// followed by a newline counts as a failure.
			String respMsg = new String(response.body, "UTF-8");

			if (code == 200 && "true".equals(respMsg)) {
				return UploadResult.OK;
			} else {
				return UploadResult.RETRY;
			}
		} catch (Throwable e) {
			ALLog.e(TAG, e);
		}
		return UploadResult.RETRY;
	}
}
