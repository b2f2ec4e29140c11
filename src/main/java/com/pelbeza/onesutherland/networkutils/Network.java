package com.pelbeza.onesutherland.networkutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Static request helpers over one app-wide Volley queue. Results reach the INetwork callback on
 * the main thread, never before the call returns: JSON requests give success(JSONObject), string
 * requests success(String), and any failure fail(String) with the error text. The "WithDialog"
 * helpers show a spinner while the request runs and dismiss it on both outcomes.
 */
public class Network {

    private static RequestQueue requestQueue;

    /**
     * One attempt of 30 s: a slow answer is not sent again, so a POST is never made twice.
     */
    private static final int TIMEOUT_MS = 30000;

    /** The app's one request queue, also used by the screens that download files. */
    public static synchronized RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void postWithDialog(Context context, String url, JSONObject body, INetwork callback) {
        sendJson(context, Request.Method.POST, url, body, callback, true);
    }

    public static void postWithOutDialog(Context context, String url, JSONObject body, INetwork callback) {
        sendJson(context, Request.Method.POST, url, body, callback, false);
    }

    public static void getRequest(Context context, String url, INetwork callback) {
        sendJson(context, Request.Method.GET, url, null, callback, false);
    }

    /**
     * Posts the body as it is: SOAP XML when it starts with '<', JSON text otherwise.
     */
    public static void postStringReqWithDialog(Context context, String url, String body, INetwork callback) {
        sendString(context, Request.Method.POST, url, body, null, callback, true);
    }

    public static void getStringRequest(Context context, String url, INetwork callback) {
        sendString(context, Request.Method.GET, url, null, null, callback, false);
    }

    /**
     * GET for the HCM document calls; the app holds no HCM credentials, so none are sent.
     */
    public static void getStringIncrementRequest(Context context, String url, INetwork callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        sendString(context, Request.Method.GET, url, null, headers, callback, false);
    }

    /**
     * GET to the public vaccination-centre API, which refuses requests without a browser
     * User-Agent and a language.
     */
    public static void getCowinRequest(Context context, String url, INetwork callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Accept-Language", "en_US");
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36");
        sendString(context, Request.Method.GET, url, null, headers, callback, false);
    }

    private static void sendJson(Context context, int method, String url, JSONObject body,
                                 final INetwork callback, boolean withDialog) {
        final ProgressDialog dialog = withDialog ? showDialog(context) : null;
        try {
            JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            dismiss(dialog);
                            callback.success(response);
                        }
                    }, errorListener(dialog, callback));
            add(context, request);
        } catch (Exception e) {
            failLater(dialog, callback, e.toString());
        }
    }

    private static void sendString(Context context, int method, String url, final String body,
                                   final Map<String, String> headers, final INetwork callback,
                                   boolean withDialog) {
        final ProgressDialog dialog = withDialog ? showDialog(context) : null;
        try {
            StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismiss(dialog);
                    callback.success(response);
                }
            }, errorListener(dialog, callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers != null ? headers : new HashMap<String, String>();
                }

                @Override
                public String getBodyContentType() {
                    return body != null && body.trim().startsWith("<")
                            ? "text/xml; charset=utf-8" : "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
                }

                // Answers without a charset are read as UTF-8 rather than Volley's ISO-8859-1.
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String text = new String(response.data,
                            java.nio.charset.Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                    return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            add(context, request);
        } catch (Exception e) {
            failLater(dialog, callback, e.toString());
        }
    }

    private static void add(Context context, Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        getQueue(context).add(request);
    }

    private static Response.ErrorListener errorListener(final ProgressDialog dialog, final INetwork callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(dialog);
                String text = error.networkResponse != null
                        ? "HTTP " + error.networkResponse.statusCode : String.valueOf(error);
                callback.fail(text);
            }
        };
    }

    /**
     * A request that could not be built still answers through fail, after the caller returns.
     */
    private static void failLater(final ProgressDialog dialog, final INetwork callback, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
                callback.fail(error);
            }
        });
    }

    private static ProgressDialog showDialog(Context context) {
        try {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
                dialog.setMessage("Please wait...");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                return dialog;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return null;
    }

    private static void dismiss(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }
}
