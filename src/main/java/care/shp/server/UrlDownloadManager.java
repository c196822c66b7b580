/*
 * Downloads one URL on AsyncTask's thread pool and gives the result to an IUrlDownloadCallbak: a
 * Bitmap when asBitmap is set, otherwise the raw bytes. executeOnExecutor first checks the network
 * and reports E1001 at once if it is down. Otherwise RequestOperation shows the optional
 * ProgressDialog, runs download in the background, then closes the dialog and calls onSuccess with
 * requestId or onFail. When the dialog is enabled, the context must be an Activity, because the
 * dialog checks cast it.
 */
package care.shp.server;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.ProgressDialog;
import care.shp.interfaces.IUrlDownloadCallbak;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlDownloadManager {

    private final Context context;
    private final String url;
    private final int requestId;
    private final boolean asBitmap;
    private ProgressDialog progressDialog;
    private final IUrlDownloadCallbak callback;

    /**
     * Same as the six-argument form with requestId fixed at 0. A dialog is made only when
     * isProccessDialogEnable is true, and a null dialog skips every later show and cancel step.
     */
    public UrlDownloadManager(Context context, boolean isProccessDialogEnable, String url, boolean bitmap, IUrlDownloadCallbak callback) {
        this.context = context;
        this.url = url;
        this.asBitmap = bitmap;
        this.requestId = 0;
        this.callback = callback;

        if (isProccessDialogEnable) {
            progressDialog = new ProgressDialog(this.context, null);
        }
    }

    public UrlDownloadManager(Context context, boolean isProccessDialogEnable, String url, boolean bitmap, int requestId, IUrlDownloadCallbak callback) {
        this.context = context;
        this.url = url;
        this.asBitmap = bitmap;
        this.requestId = requestId;
        this.callback = callback;

        if (isProccessDialogEnable) {
            progressDialog = new ProgressDialog(this.context, null);
        }
    }

    /**
     * Each call starts a new task, so two calls download twice. With a null callback the offline
     * case reports nothing.
     */
    public void executeOnExecutor() {
        if (CommonUtil.isNetworkState(context)) {
            new RequestOperation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            if (callback != null) {
                callback.onFail("E1001", context.getResources().getString(R.string.network_error_msg));
            }
        }
    }

    private class RequestOperation extends AsyncTask<String, String, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Prevents showing a window on a finishing or destroyed Activity, which would throw,
            // and prevents showing it twice.
            if (progressDialog != null
                    && !((Activity) context).isFinishing()
                    && !((Activity) context).isDestroyed()
                    && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(String... param) {
            return download(url, asBitmap);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // The same lifecycle checks guard the cancel; if the Activity has gone, the dialog is
            // left as is and the callback still runs.
            if (progressDialog != null
                    && !((Activity)context).isFinishing()
                    && !((Activity)context).isDestroyed()
                    && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            // A null result covers non-200 replies, IOExceptions and images BitmapFactory cannot
            // decode. All of them reach onFail with an empty code and message.
            if (result != null) {
                if (callback != null) {
                    callback.onSuccess(result, requestId);
                }
            } else {
                if (callback != null) {
                    callback.onFail("", "");
                }
            }
        }

        private Object download(String strUrl, boolean bitmap) {
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                DeLog.d("RequestManager", "_RQ : " + strUrl);

                //request to server
                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting may take up to 60 s and each read up to 30 s. A timeout is an
                // IOException and ends in a null result.
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(30000);

                String accessToken = PreferencesUtil.getAccessToken(context);
                // Every download sends the stored access token in an access_token header.
                urlConnection.setRequestProperty("access_token", accessToken);

                // Only status 200 counts as success; any other code, including other 2xx codes,
                // returns null without reading the body.
                String responseCode = String.valueOf(urlConnection.getResponseCode());
                if ("200".equals(responseCode)) {
                    iStream = urlConnection.getInputStream();

                    if (bitmap) {
                        // decodeStream returns null for data it cannot decode, which onPostExecute
                        // then treats as a failure.
                        return BitmapFactory.decodeStream(iStream);
                    }else{
                        int ch;
                        // Copies one byte at a time until end of stream, holding the whole body in
                        // memory.
                        while ((ch = iStream.read()) != -1) {
                            out.write(ch);
                        }

                        return out.toByteArray();
                    }
                }
                else{
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs after the early returns as well, so the streams are closed and then the
                // connection is disconnected on every path.
                try {
                    if (iStream != null) {
                        iStream.close();
                    }
                    out.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }
}
