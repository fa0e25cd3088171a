/*
 * Reads the reply as a URL query string, takes its player_response parameter and hands that to the
 * inherited resolve; an empty or null reply gives an EmptyResourceGetter.
 */
package app.stream.extract;

import android.net.Uri;
import android.text.TextUtils;

import http.HttpRequestProvider;
import http.ResponseHandler;

import query.NullResourceQuery;

import device.ConnectivityInfo;

import media.EmptyResourceGetter;
import media.ExtractionResult;
import media.StreamType;

public final class PlayerResponseExtractor extends StreamExtractor {

    public PlayerResponseExtractor(ConnectivityInfo connectivity, HttpRequestProvider httpRequests, String quality, StreamType streamType, NullResourceQuery queryParser, ResponseHandler responseHandler) {
        super(connectivity, httpRequests, quality, streamType, queryParser, responseHandler);
    }

    @Override
    public final ExtractionResult parse(String resource) {
        if (TextUtils.isEmpty(resource)) {
            return new EmptyResourceGetter();
        }

        // Prefixing ? lets Uri treat the whole reply as a query, so a=1&player_response=%7B%7D
        // yields the decoded value {}.
        Uri uri = Uri.parse("?".concat(resource));
        String playerResponse = uri.getQueryParameter("player_response");
        return resolve(playerResponse);
    }
}
