/*
 * Loads a subclass's config of type T from the preferences at construction, then refreshes it from
 * the server at most once per successful update through checkConfigUpdate, and offers postRequest
 * for the subclass's own calls. Each request runs on a new thread: it posts JSON, sets the shared
 * server clock from the reply's Date header, and sorts the reply into success (code "0", parsed
 * into the wanted type), server error or network failure. A successful update replaces config,
 * writes it back, and marks the instance as updated. Services that report themselves as blocked
 * retry a failed update through the main looper.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A service with a config from the game's server, kept in DataCenter between starts. The stored
 * copy serves until this start's update succeeds.
 */
public abstract class BaseService<T> {
    private static final int TIMEOUT = 10 * 1000;
    /**
     * A blocked service makes this many attempts in all: the first one plus two retries.
     */
    private static final int BLOCKED_UPDATE_TRIES = 3;
    private static final long RETRY_DELAY = 2000;

    /**
     * This is null until a stored copy or a successful update provides one, so subclasses must
     * handle null.
     */
    protected T config;
    /**
     * This is true from the start of an update until it succeeds or its last try fails, which
     * keeps a second update from starting alongside it.
     */
    private volatile boolean updating;
    /**
     * Only a successful update on this instance sets this, so a config loaded from storage alone
     * still counts as expired.
     */
    private volatile boolean updated;

    public BaseService() {
        String stored = DataCenter.getString(getConfigKey(), null);
        if (stored != null) {
            config = JSON.parseObject(stored, getConfigType());
        }
    }

    protected String getRequestAction() {
        return null;
    }

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    protected boolean isExpired() {
        return !updated;
    }

    /**
     * A service that answers true cannot work without its config, so a failed update is tried
     * again before it fails over.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    public void checkConfigUpdate() {
        if (isExpired() && !updating) {
            updating = true;
            // Example: a blocked service passes 3, so up to three requests, 2 s apart, are made
            // before the fail-over hook runs.
            updateConfig(isUpdateBlocked() ? BLOCKED_UPDATE_TRIES : 1);
        }
    }

    private void updateConfig(int tries) {
        postRequest(getRequestAction(), getRequestParams(), getConfigType(), new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String url, T respBean, String body) {
                // This runs on the request's worker thread. config is written before the volatile
                // flags, so a thread that sees updated as true also sees the new config.
                config = respBean;
                restoreConfig();
                updating = false;
                updated = true;
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String url, int httpCode, String msg) {
                onUpdateConfigFail(tries);
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                onUpdateConfigFail(tries);
            }
        });
    }

    private void onUpdateConfigFail(int tries) {
        // Example: with 3 tries, a failure posts updateConfig(2) for 2 s later, then
        // updateConfig(1). Only the failure of that last attempt ends the update.
        if (tries > 1) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> updateConfig(tries - 1), RETRY_DELAY);
        } else {
            // This is cleared before the hook runs, so the hook or a later checkConfigUpdate can
            // start a fresh update.
            updating = false;
            onUpdateConfigFailOver();
        }
    }

    protected void restoreConfig() {
        DataCenter.putString(getConfigKey(), JSON.toJSONString(config));
    }

    protected void onUpdateConfigSuccess() {
    }

    protected void onUpdateConfigFailOver() {
    }

    private String getConfigKey() {
        // For example, config_InitConfigService; renaming a subclass leaves its old entry unread.
        return "config_" + getClass().getSimpleName();
    }

    private Type getConfigType() {
        // This works only for a class that extends BaseService directly with a concrete type
        // argument; otherwise the cast or the parse breaks.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Posts the params as JSON to the server off the main thread; the handler is called on that
     * thread with the reply parsed into its type argument.
     */
    protected <V> void postRequest(String action, Map<String, Object> params, RequestHandler<V> handler) {
        // The handler must be an anonymous class written as new RequestHandler<SomeBean>() {...},
        // because its first interface supplies SomeBean as the reply type.
        postRequest(action, params, ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0], handler);
    }

    private <V> void postRequest(String action, Map<String, Object> params, Type type, RequestHandler<V> handler) {
        String server = XSBusi.context.getString(R.string.server_url);
        String url = server.replaceAll("/+$", "") + "/" + action.replaceAll("^/+", "");
        byte[] body = JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            // This stays -1 when the failure comes before any response code, as with a refused
            // connection.
            int httpCode = -1;
            String reply;
            BaseRespBean resp;
            V bean = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                httpCode = conn.getResponseCode();
                if (httpCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + httpCode);
                }
                // A missing Date header yields 0, which TimeService ignores.
                ServiceManager.getService(TimeService.class).onServerTime(conn.getHeaderFieldDate("Date", 0));
                reply = read(conn.getInputStream());
                resp = JSON.parseObject(reply, BaseRespBean.class);
                // The reply is parsed twice: first for code and msg, then, only when the code is
                // "0", into the wanted type.
                if ("0".equals(resp.code)) {
                    bean = JSON.parseObject(reply, type);
                }
            } catch (Exception e) {
                // Connection, timeout, HTTP and parse errors all land here with one fixed message,
                // and the handler runs on this worker thread.
                handler.onPostRequestFail(url, httpCode, "网络请求失败，请检查您的网络链接");
                return;
            }
            if (bean == null) {
                handler.onPostRequestServerError(url, resp.code, resp.msg);
            } else {
                handler.onPostRequestSuccess(url, bean, reply);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public interface RequestHandler<R> {
        void onPostRequestSuccess(String url, R respBean, String body);

        void onPostRequestFail(String url, int httpCode, String msg);

        void onPostRequestServerError(String url, String code, String msg);
    }
}
