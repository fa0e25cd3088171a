/*
 * Uses a ServiceHolder as shared state: getService supplies the Pattern used to scan the first
 * reply, and getConfig holds the map of pairs that the scan fills. fetch runs the base request,
 * rebuilds that map from the matches, and only when it is non-empty sends the pairs as a
 * form-encoded body. A null first reply or one with no matches is returned unchanged.
 */
package app.stream.extract;

import http.HttpRequestProvider;
import http.ResponseHandler;

import query.NullResourceQuery;

import device.ConnectivityInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import media.StreamType;

/**
 * Fetches like the base class, then posts the pairs found by the holder's pattern to playerUrl and
 * returns that second reply.
 */
public final class CipherStreamExtractor extends StreamExtractor {

    public final ServiceHolder cipher;

    public final String playerUrl;


    public CipherStreamExtractor(ConnectivityInfo connectivity, HttpRequestProvider httpRequests, String quality, StreamType streamType, NullResourceQuery queryParser, ServiceHolder cipher, String playerUrl, ResponseHandler responseHandler) {
        super(connectivity, httpRequests, quality, streamType, queryParser, responseHandler);
        this.cipher = cipher;
        this.playerUrl = playerUrl;
    }

    @Override
    public final String fetch(String client, String url) {
        String resourceGetter = super.fetch(client, url);

        // Collect the key/value pairs matched by the holder's pattern
        ServiceHolder cipher = this.cipher;
        // A fresh map on each call keeps pairs from an earlier fetch out of this request.
        cipher.setConfig(new HashMap<>());
        if (resourceGetter != null) {
            Matcher matcher = ((Pattern) cipher.getService()).matcher(resourceGetter);
            while (matcher.find()) {
                matcher.group();
                // Group 1 is the key and group 2 the value; a repeated key keeps the value from
                // its last match.
                String key = matcher.group(1);
                String value = matcher.group(2);
                ((Map) cipher.getConfig()).put(key, value);
            }
        }

        if (!((Map) this.cipher.getConfig()).isEmpty()) {
            Map values = (Map) this.cipher.getConfig();
            StringBuilder builder = new StringBuilder();
            try {
                // Keys go in raw and values URL-encoded, and HashMap order means the pair order in
                // the body is not fixed; for example {a -> "x y"} gives a=x+y.
                for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append((String) entry.getKey());
                    builder.append("=");
                    builder.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignored) {
            }
            String pairQuery = builder.toString();
            int length = 0;
            try {
                // Content-Length counts UTF-8 bytes rather than chars, so raw non-ASCII keys are
                // measured correctly; for a=x+y it is 5.
                length = pairQuery.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException ignored) {
            }
            HashMap headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("User-Agent",
                    "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
            headers.put("charset", "UTF-8");
            headers.put("Content-Length", Integer.toString(length));
            httpRequests.reset();
            resourceGetter = httpRequests.post(headers, playerUrl, pairQuery);
        }
        return resourceGetter;
    }

}
