/*
 * Service that uploads a news report as multipart form data and mirrors its state in an
 * UploadNotification. An intent with action UploadService.Upload reads the form fields and session
 * from its extras, builds the parts and enqueues the call; any other action cancels the call in
 * flight. On a successful server response the report is saved locally as a ReportModel, and every
 * outcome ends by clearing currentCall and stopping the service. Progress reaches the notification
 * through onProgress, which ProgressRequestBody calls on the main thread.
 */
package com.garmeria.mananews.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.garmeria.mananews.API.SendResponse;
import com.garmeria.mananews.R;
import com.garmeria.mananews.utils.RequestUtil;
import com.garmeria.mananews.model.ReportModel;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadService extends Service implements ProgressRequestBody.ProgressListener {

    private String session;
    private Map<String, String> params;
    private UploadNotification notification;
    /**
     * Static so that a later start of this service, such as a cancel intent, reaches the call
     * started by an earlier one; null when nothing is in flight.
     */
    public static Call<SendResponse> currentCall;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing action becomes an empty string, so the switch never sees null and falls
        // through to cancelling.
        switch (intent.getAction() == null ? "" : intent.getAction()) {
            case "UploadService.Upload":
                startUpload(intent);

                break;

            default:
                cancelUpload();
                break;
        }

        // START_NOT_STICKY means the system does not restart the service if it is killed, so an
        // interrupted upload is not retried.
        return START_NOT_STICKY;
    }

    private void cancelUpload() {
        // With no call in flight the service only stops and shows nothing.
        if (currentCall != null) {
            currentCall.cancel();

            // The new instance posts under the same fixed id, so it replaces the ongoing progress
            // notification.
            new UploadNotification(this).showError("\u0639\u0645\u0644\u06cc\u0627\u062a \u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0644\u063a\u0648 \u0634\u062f");
        }

        stopSelf();
    }

    private void startUpload(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Unchecked cast of the extra to a string map. The map is also kept in a field because the
        // response callback reads it to build the ReportModel.
        params = (Map<String, String>) bundle.get("params");
        session = bundle.getString("session");

        sendReport(buildRequestParts(params), session);
    }

    private void sendReport(Map<String, RequestBody> parts, String session) {

        notification = new UploadNotification(this);
        // The start notification is created before the call, so onProgress always finds
        // notification set.
        notification.showStart(this);

        // The session id travels as a PHPSESSID cookie header.
        currentCall = com.garmeria.mananews.API.ApiClient.getReportApi().sendReport(parts, "client_visitor_view_type=original; PHPSESSID=" + session);
        currentCall.enqueue(new Callback<SendResponse>() {
            @Override
            public void onResponse(Call<SendResponse> call, Response<SendResponse> response) {
                SendResponse sendResponse = response.body();
                // Only a parsed body reporting success counts; a null body gets the generic error
                // text.
                if (sendResponse != null && sendResponse.isSuccess()) {
                    notification.showSuccess();

                    // The stored time is the device's current epoch milliseconds as a string, not
                    // a server value.
                    ReportModel item = new ReportModel(
                            params.get("title"),
                            params.get("body"),
                            params.get("fname"),
                            params.get("lname"),
                            params.get("email"),
                            params.get("mobile"),
                            params.get("path"),
                            String.valueOf(Calendar.getInstance().getTimeInMillis()),
                            params.get("ext"),
                            params.get("type")
                    );

                    item.save();

                } else {
                    notification.showError(sendResponse != null ? sendResponse.getMessage() : getResources().getString(R.string.error_general));
                }

                // Clearing the static call before stopping makes a later cancel intent stop
                // without showing a cancellation for a finished upload.
                currentCall = null;
                stopSelf();
            }

            @Override
            public void onFailure(Call<SendResponse> call, Throwable t) {
                t.printStackTrace();

                // ConnectException is a SocketException, so it is tested first. A SocketException
                // counts as a cancellation only when the call was cancelled, and any other socket
                // error gets the general message.
                if (t instanceof ConnectException) {
                    notification.showError(getResources().getString(R.string.error_network));
                } else if (t instanceof SocketException && call.isCanceled()) {
                    notification.showError("\u0639\u0645\u0644\u06cc\u0627\u062a \u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0644\u063a\u0648 \u0634\u062f");
                } else if (t instanceof SocketTimeoutException) {
                    notification.showError("\u0639\u062f\u0645 \u0645\u0648\u0641\u0642\u06cc\u062a \u062f\u0631 \u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0628\u0639\u0644\u062a \u0632\u0645\u0627\u0646 \u0633\u067e\u0631\u06cc \u0634\u062f\u0647");
                } else {
                    notification.showError(getResources().getString(R.string.error_general));
                }

                currentCall = null;
                stopSelf();
            }
        });
    }

    /**
     * Builds the multipart map. Absent name, email and mobile fields become empty strings, while
     * title, body and sec_code go through String.valueOf, so a missing one is sent as the text
     * null.
     */
    private Map<String, RequestBody> buildRequestParts(Map<String, String> params) {
        File file = null;

        if (params.get("path") != null)
            file = new File(params.get("path"));

        Map<String, RequestBody> map = new HashMap<>();
        if (params != null) {

            //noinspection ConstantConditions
            map.put("title", RequestUtil.toRequestBody(String.valueOf(params.get("title"))));
            map.put("body", RequestUtil.toRequestBody(String.valueOf(params.get("body"))));
            map.put("fname", RequestUtil.toRequestBody(String.valueOf(params.get("fname") != null ? params.get("fname") : "")));
            map.put("lname", RequestUtil.toRequestBody(String.valueOf(params.get("lname") != null ? params.get("lname") : "")));
            map.put("email", RequestUtil.toRequestBody(String.valueOf(params.get("email") != null ? params.get("email") : "")));
            map.put("mobile", RequestUtil.toRequestBody(String.valueOf(params.get("mobile") != null ? params.get("mobile") : "")));
            map.put("_send_free_news_submit", RequestUtil.toRequestBody("yes"));
            map.put("sec_code", RequestUtil.toRequestBody(String.valueOf(params.get("sec_code"))));

            if (params.get("type") != null) {
                String type = String.valueOf(params.get("type"));
                String ext = String.valueOf(params.get("ext"));

                // The key embeds a filename in the part's Content-Disposition header. For example,
                // type image/jpeg with ext jpg gives a part named image[] with filename image.jpg;
                // any non-image type is sent as media[] with filename video.<ext>.
                if (type.contains("image"))
                    map.put("image[]\"; filename=\"image." + ext, new ProgressRequestBody(file, type, this));
                else {
                    map.put("media[]\"; filename=\"video." + ext, new ProgressRequestBody(file, type, this));
                }

            } else {
                // Without a type, an empty image[] part with an empty filename is still sent.
                map.put("image[]\"; filename=\"", RequestUtil.toRequestBody(""));
            }

        }

        return map;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onProgress(int progress) {
        // Runs on the main thread through ProgressRequestBody's handler; notification was set in
        // sendReport before the call started.
        notification.showProgress(progress);
    }
}
