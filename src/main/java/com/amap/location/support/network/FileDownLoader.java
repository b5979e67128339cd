/*
 * Fetches a URL on a background thread and either streams the body to a local file or reads it as
 * a string. The outcome goes to a callback as one of the STATUS_ codes together with the HTTP
 * status. File downloads through one instance are serialized by a shared lock, and each checks for
 * cancellation only before its request starts. A 304 reply is reported as the file already
 * existing, and OSSCompletedCallback subscribers also receive the reply's ETag.
 */
package com.amap.location.support.network;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * http或https下载文件
 *
 */

public class FileDownLoader {
    public static final int STATUS_SUCCESS_PERFECT = 1;
    public static final int STATUS_SUCCESS_FILE_EXIST = 2;
    public static final int STATUS_FAILED_CANCEL = 3;
    public static final int STATUS_FAILED_NO_RESPONSE = 4;
    public static final int STATUS_FAILED_NO_INPUTSTREAM = 5;
    public static final int STATUS_FAILED_NETWORK = 6;
    public static final int STATUS_FAILED_EXCEPTION = 7;
    public static final int STATUS_FAILED = 8;
    /**
     * Held for a whole file download, including the network call and the callback, so downloads
     * through this instance run one after another.
     */
    final Object mFileLock = new Object();


    /**
     * Cancellation is a flag checked once, before the request is sent; cancelling afterwards does
     * not stop a download in progress.
     */
    public abstract static class DownloadCallback {
        private volatile boolean mCanceled = false;
        public abstract void onFinish(int status,int responseCode,Throwable obj);
        private void cancel(){
            mCanceled = true;
        }
        final boolean isCanceled(){
            return mCanceled;
        }
    }

    /**
     * 在后台线程中下载文件并保存到本地路径
     *
     * @param request   下载请求
     * @param filePath  本地文件路径
     * @param callback  下载结果回调
     */
    public void downLoad(final HttpRequest request,final String filePath,
                            final DownloadCallback callback){
        // Returns at once; downloadInner and the callback run on a ThreadUtils worker thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                downloadInner(request, filePath, callback);
            }
        });
    }
    private void downloadInner(HttpRequest request,String filePath, DownloadCallback callback){
        synchronized (mFileLock){
            // A download cancelled while it waited for the lock is reported as cancelled without
            // any network call.
            if(callback.isCanceled()){
                finish(callback, STATUS_FAILED_CANCEL, 0, null, null);
                return;
            }

            // Defaults to the exception status. Each early return below sets its own status first,
            // and the finally block reports it.
            int status = STATUS_FAILED_EXCEPTION;
            Throwable throwable = null;
            InputStream in = null;

            int responseCode = 0;
            String eTag = null;
            try{
                // A copy is sent so that returnBytes can be forced to false, asking for a stream,
                // while leaving the caller's request object unchanged.
                HttpRequest newRequest = new HttpRequest();
                newRequest.url = request.url;
                newRequest.headers.putAll(request.headers);
                newRequest.timeout = request.timeout;
                newRequest.returnBytes = false;
                HttpResponse response = AmapContext.getNetwork().get(newRequest);
                if(response ==  null){
                    status = STATUS_FAILED_NO_RESPONSE;
                    return;
                }

                ALLog.i("FileDownload","download response:" + response.statusCode);
                responseCode = response.statusCode;
                eTag = response.getHeader("ETag");
                //304(not modify) 或 303（from cache）
                if(responseCode  >= 400){
                    status = STATUS_FAILED_NETWORK;
                    return;
                }
                if(responseCode == 304){
                    status = STATUS_SUCCESS_FILE_EXIST;
                    return;
                }

                in = response.stream;
                if(in == null) {
                    status = STATUS_FAILED_NO_INPUTSTREAM;
                    return;
                }

                File file = new File(filePath);
                File dir = file.getParentFile();
                if(!dir.exists()){
                    dir.mkdirs();
                }
                // Overwrites any existing file. If the copy throws, whatever was already written
                // stays on disk.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Copies up to 1024 bytes per read until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                status = STATUS_SUCCESS_PERFECT;
            } catch (Throwable e) {
                throwable = e;
                status = STATUS_FAILED_EXCEPTION;
            } finally {
                // Runs after every return in the try, so each outcome closes the stream and
                // reports exactly once, while mFileLock is still held.
                IOUtils.closeQuietly(in);
                finish(callback, status, responseCode, eTag, throwable);
            }
        }
    }

    private void finish(DownloadCallback callback, int status, int responseCode, String eTag, Throwable throwable) {
        // OSSCompletedCallback receives the ETag header, which is null when no response arrived;
        // other callbacks get the three-argument form.
        if (callback instanceof OSSCompletedCallback) {
            ((OSSCompletedCallback) callback).onFinish(status, responseCode, eTag, throwable);
        } else {
            callback.onFinish(status, responseCode, throwable);
        }
    }

    /**
     * Only sets the flag; a null callback is ignored.
     */
    protected void cancel(DownloadCallback callback){
        if(callback != null){
            callback.cancel();
        }
    }

    /**
     * Adds a four-argument onFinish, which downloadInner calls instead of the three-argument one, with
     * the response's ETag as data.
     */
    public abstract static class OSSCompletedCallback extends DownloadCallback{
        public abstract void onFinish(int status, int responseCode,String data, Throwable obj);
    }

    /**
     * Same cancellation flag as DownloadCallback, but for string reads; the four-argument onFinish
     * receives the body text.
     */
    public abstract static class ReadOnlineFileCallback{
        private volatile boolean mCanceled = false;
        public abstract void onFinish(int status, int responseCode,String data, Throwable obj);
        private void cancel(){
            mCanceled = true;
        }
        private boolean isCanceled(){
            return mCanceled;
        }
    }

    /**
     * Takes no lock, so string reads can overlap each other and file downloads.
     */
    public void readOnlineFile(final HttpRequest request, final ReadOnlineFileCallback callback){
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                int responseCode = 0;
                String data = "";
                Throwable throwable = null;
                InputStream inputStream = null;
                // Starts as success and is overwritten by the first failing check; any status
                // below 400 reads the stream like a 200.
                int status = STATUS_SUCCESS_PERFECT;
                try {
                    if(callback.isCanceled()){
                        status = STATUS_FAILED_CANCEL;
                    } else {
                        // Sets returnBytes on the caller's own request object, not on a copy.
                        request.returnBytes = false;
                        HttpResponse response = AmapContext.getNetwork().get(request);
                        if(response == null){
                            status = STATUS_FAILED_NO_RESPONSE;
                        } else {
                            responseCode = response.statusCode;
                            if(responseCode  >= 400){
                                status = STATUS_FAILED_NETWORK;
                            } else {
                                inputStream = response.stream;
                                if(inputStream == null) {
                                    status = STATUS_FAILED_NO_INPUTSTREAM;
                                } else {
                                    // data stays an empty string on every failure path.
                                    data = IOUtils.readString(inputStream);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // On an exception, the stream is closed and the callback gets
                    // STATUS_FAILED_EXCEPTION with whatever data holds, which is still empty if
                    // readString threw.
                    IOUtils.closeQuietly(inputStream);
                    callback.onFinish( STATUS_FAILED_EXCEPTION, responseCode,data,e);
                    return;
                }
                IOUtils.closeQuietly(inputStream);
                callback.onFinish(status, responseCode,data,throwable);
            }
        });

    }

}
