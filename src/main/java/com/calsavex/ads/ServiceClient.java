/*
 * Sends the SDK's JSON requests to the ad server over HTTP and hands results back to callers. Each
 * call builds a JSON body and an OkHttp POST on the calling thread, then runs the blocking call on
 * a new background thread. Init and ad requests report parsed JSON or a DIOError to a
 * ServiceResponseListener, always posted to the main looper. Screen-capture and error reports are
 * fire-and-forget and only log. All calls share one OkHttpClient and the static base address in
 * uri.
 */
package com.calsavex.ads;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsavex.ads.ads.models.ScreenCapture;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.listeners.ServiceResponseListener;
import com.calsavex.ads.request.InitRequest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceClient
{
    /**
     * Base address for the init, ad and error endpoints. It is a mutable static, so changing it
     * redirects every later request from every instance. postScreenCapture uses its own reportUrl
     * instead.
     */
    public static String uri = "https://appsrv.display.io";

    /**
     * One client per ServiceClient, reused by every background call.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Init handshake whose body comes from InitRequest. A missing or empty response body maps to
     * ErrorMisc. Any exception, including a network failure or malformed JSON, maps to
     * ErrorParsing.
     */
    void requestInit(final ServiceResponseListener listener) {
        String requestBody = new InitRequest().body().toString();
        Controller.getInstance().logMessage("REQUEST: " + System.getProperty("line.separator") + requestBody, Log.DEBUG, "DIO_SDK");

        Request request = new Request.Builder()
                .url(ServiceClient.uri + "/serving/init")
                .post(RequestBody.create(requestBody.getBytes()))
                .addHeader("content-type", "application/json")
                .build();

        // A separate thread is needed because execute() blocks, and Android rejects network calls
        // on the main thread. Try-with-resources closes the response on every path, including the
        // early returns.
        new Thread(() -> {
            try (Response response = httpClient.newCall(request).execute()) {
                ResponseBody responseBodyContent = response.body();
                if (null == responseBodyContent) {
                    getMainHandler().post(() -> listener.onError(new DIOError(DioErrorCode.ErrorMisc,
                            new Error("Init Failed"))));
                    return;
                }

                // string() consumes the body, so it can be read only once.
                String responseString = responseBodyContent.string();
                if (responseString.isEmpty()) {
                    getMainHandler().post(() -> listener.onError(new DIOError(DioErrorCode.ErrorMisc,
                            new Error("Init Failed"))));
                    return;
                }

                // Throws JSONException when the text is not a JSON object, such as an HTML error
                // page. The catch below turns that into an ErrorParsing callback.
                JSONObject adResponse = new JSONObject(responseString);

                // toString(4) pretty-prints with a 4-space indent for the debug log only; the
                // listener receives the object itself.
                Controller.getInstance().logMessage("INIT RESPONSE : " + System.getProperty("line.separator") + adResponse.toString(4), Log.DEBUG, "DIO_SDK");

                getMainHandler().post(() ->listener.onSuccessResponse(adResponse));
            } catch (Exception e) {
                e.printStackTrace();

                getMainHandler().post(() ->listener.onError(new DIOError(DioErrorCode.ErrorParsing, e)));
            }
        }).start();
    }

    /**
     * Builds a report from the given binary string, the ad and container sizes and the visible
     * rectangle, then posts it to reportUrl. If building the JSON fails, nothing is sent and no
     * caller is told.
     */
    public void postScreenCapture(String reportUrl, String binary, ScreenCapture screenCapture) {
        JSONObject reportRequest = new JSONObject();
        try {
            Rect visibleRect = screenCapture.getVisibleRect();

            reportRequest.put("binary", binary);
            reportRequest.put("containerWidth", screenCapture.getContainerWidth());
            reportRequest.put("containerHeight", screenCapture.getContainerHeight());
            reportRequest.put("adWidth", screenCapture.getAdWidth());
            reportRequest.put("adHeight", screenCapture.getAdHeight());

            // Page size is optional and is added when either dimension is nonzero. A 0x0 page is
            // left out entirely, while 0x800 sends both values.
            if (screenCapture.getPageWidth() != 0 || screenCapture.getPageHeight() != 0) {
                reportRequest.put("pageWidth", screenCapture.getPageWidth());
                reportRequest.put("pageHeight", screenCapture.getPageHeight());
            }

            // The rectangle is sent as a positional array in left, top, right, bottom order. For
            // example, Rect(0, 100, 320, 150) becomes [0,100,320,150].
            JSONArray visibleRectArray = new JSONArray()
                    .put(visibleRect.left)
                    .put(visibleRect.top)
                    .put(visibleRect.right)
                    .put(visibleRect.bottom);

            reportRequest.put("visibleRect", visibleRectArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Request request = new Request.Builder()
                .url(reportUrl)
                .post(RequestBody.create(reportRequest.toString().getBytes()))
                .addHeader("content-type", "application/json;charset=UTF-8")
                .addHeader("Accept", "application/json")
                .build();


        new Thread(() -> {
            try (Response response = httpClient.newCall(request).execute()) {
                response.isSuccessful();

                // Only the status code is logged; nothing is retried or passed to a listener.
                Controller.getInstance().logMessage("Screen capture sent to server, response code: " + response.code(), Log.DEBUG, "DIO_SDK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Posts the caller-built ad request to the ad endpoint. HTTP 204, a missing body and an empty
     * body all map to ErrorNoDataInResponse. Exceptions map to ErrorMisc here, not ErrorParsing as
     * in init.
     */
    public void requestAd(JSONObject adRequest, final ServiceResponseListener adListener) {
        Controller.getInstance().logMessage("REQUEST: " + System.getProperty("line.separator") + adRequest.toString(), Log.DEBUG, "DIO_SDK");
        Request request = new Request.Builder()
                .url(uri + "/serving/ad")
                .post(RequestBody.create(adRequest.toString().getBytes()))
                .addHeader("content-type", "application/json")
                .build();

        new Thread(() -> {
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.code() == 204) {
                    getMainHandler().post(() -> adListener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse,
                            new Error("No Ad"))));
                    return;
                }

                ResponseBody responseBodyContent = response.body();
                if (null == responseBodyContent) {
                    getMainHandler().post(() -> adListener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse,
                            new Error("No Ad"))));
                    return;
                }

                String responseString = responseBodyContent.string();
                if (responseString.isEmpty()) {
                    getMainHandler().post(() -> adListener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse,
                            new Error("No Ad"))));
                    return;
                }

                JSONObject adResponse = new JSONObject(responseString);

                Controller.getInstance().logMessage("AD RESPONSE : " + System.getProperty("line.separator") + adResponse.toString(4), Log.DEBUG, "DIO_SDK");

                getMainHandler().post(() ->adListener.onSuccessResponse(adResponse));
            } catch (Exception e) {
                e.printStackTrace();

                // The callback is posted to the main thread before the log call runs, so the
                // listener may run before or after the log line.
                getMainHandler().post(() ->adListener.onError(new DIOError(DioErrorCode.ErrorMisc, e)));

                Controller.getInstance().logMessage("REQUEST AD ERROR: " + System.getProperty("line.separator") + e.getMessage(), Log.DEBUG, "DIO_SDK");
            }
        }).start();
    }

    /**
     * Reports an error with the fixed fields action reportError and integration SDK, with the
     * level taken from errLevel.getValue(). Nothing is returned, and a failed send is only
     * printed.
     */
    void reportError(String appBundle, String messageLog, String err, String trace, JSONObject additionalData, ErrorLevel errLevel) {
        JSONObject errRequest = new JSONObject();
        try {
            errRequest.put("action", "reportError");
            errRequest.put("level", errLevel.getValue());
            errRequest.put("messageLog", messageLog);
            errRequest.put("error", err);
            errRequest.put("trace", trace);
            errRequest.put("app", appBundle);
            errRequest.put("additionalData", additionalData);
            errRequest.put("integration","SDK");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Request request = new Request.Builder()
                .url(ServiceClient.uri + "/serving/error")
                .post(RequestBody.create(errRequest.toString().getBytes()))
                .addHeader("content-type", "application/json")
                .build();

        new Thread(() -> {
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    Log.i("DIO_SDK", "Error report sent successfully");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Each call creates a new Handler, but all of them share the main looper. Posts therefore run
     * on the UI thread in the order they were queued.
     */
    private Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
