/*
 * Builds a JSON POST for a video id and hands the reply to the inherited parse, which turns it
 * into an ExtractionResult. The request goes out only when the client id is non-empty and the
 * connectivity helper reports a connected active network; otherwise parse receives an empty
 * string. The endpoint, key, user agent and client name and version all come from the
 * ResourceOptions kept in config.
 */
package app.stream.extract;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import http.HttpRequestProvider;
import http.ResponseHandler;

import query.NullResourceQuery;

import device.ConnectivityInfo;

import config.ResourceOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import media.ExtractionResult;
import media.StreamType;

public final class ApiStreamExtractor extends StreamExtractor {

    public final ResourceOptions config;

    public ApiStreamExtractor(ConnectivityInfo connectivity, HttpRequestProvider httpRequests, String quality, StreamType streamType, NullResourceQuery queryParser, ResourceOptions config, ResponseHandler responseHandler) {
        super(connectivity, httpRequests, quality, streamType, queryParser, responseHandler);
        this.config = config;
    }

    @Override
    public final ExtractionResult extract(String client, String url) {
        // Stays empty unless the request is made; the inherited StreamExtractor.parse maps an
        // empty string to an EmptyResourceGetter.
        String resourceGetter = "";
        if (!TextUtils.isEmpty(client)) {
            boolean connected = false;
            // Without the network-state permission, connected stays false and no request is sent.
            if (connectivity.permissionChecker.hasNetworkStatePermission()) {
                ConnectivityManager manager;
                NetworkInfo activeNetworkInfo;
                if (connectivity.permissionChecker.hasNetworkStatePermission() && (manager = connectivity.connectivityManager) != null) {
                    activeNetworkInfo = manager.getActiveNetworkInfo();
                } else {
                    activeNetworkInfo = null;
                }
                connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }
            if (connected) {
                // The client argument becomes the video_id query parameter next to the key, giving
                // baseUrl?key=<apiKey>&video_id=<client>.
                Uri endpoint = Uri.parse(config.baseUrl).buildUpon()
                        .appendQueryParameter("key", config.apiKey)
                        .appendQueryParameter("video_id", client)
                        .build();
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", config.userAgent);
                headers.put("Content-Type", "application/json; charset=utf-8");

                // The shared request provider is reset before each post, as the cipher subclass
                // also does.
                httpRequests.reset();
                final String clientName = config.clientName;
                final String clientVersion = config.clientVersion;
                // Falls back to an empty JSON object if building the body throws; otherwise the
                // body is {"context":{"client":{"clientName":...,"clientVersion":...}}}.
                String raw = "{}";
                try {
                    JSONObject clientObject = new JSONObject();
                    clientObject.put("clientName", clientName);
                    clientObject.put("clientVersion", clientVersion);
                    JSONObject context = new JSONObject();
                    context.put("client", clientObject);
                    JSONObject request = new JSONObject();
                    request.put("context", context);
                    raw = request.toString();
                } catch (JSONException ignored) {
                }
                resourceGetter = httpRequests.post(headers, endpoint.toString(), raw);
            }
        }
        return parse(resourceGetter);
    }
}
