/*
 * Base extractor that turns a fetched reply into an ExtractionResult. The constructor maps the
 * quality string and stream type to a target videoFormat and, for video-only choices, an
 * audioFormat. resolve then looks both up by itag in the map built by the query parser. A result
 * comes back only when each needed entry passes the ItagParser range check, as one stream or as a
 * video/audio pair; anything else yields an EmptyResourceGetter.
 */
package app.stream.extract;

import android.text.TextUtils;

import http.HttpRequestProvider;
import http.ResponseHandler;

import query.NullResourceQuery;

import device.ConnectivityInfo;

import java.util.HashMap;

import media.EmptyResourceGetter;
import media.ExtractionResult;
import media.ExtractorBase;
import media.PairResult;
import media.StreamType;

public class StreamExtractor extends ExtractorBase {

    public final NullResourceQuery queryParser;

    /**
     * Set once by the constructor; audioFormat stays null unless a video-only format is chosen,
     * and a null audioFormat makes resolve return a single stream.
     */
    public VideoFormat videoFormat;
    public VideoFormat audioFormat;

    public StreamExtractor(ConnectivityInfo connectivity, HttpRequestProvider httpRequests, String quality, StreamType streamType, NullResourceQuery queryParser, ResponseHandler responseHandler) {
        super(connectivity, httpRequests, responseHandler);
        this.queryParser = queryParser;

        // A null or empty quality means HD720_AUDIOVIDEO_MP4 with no separate audio.
        if (TextUtils.isEmpty(quality)) {
            videoFormat = VideoFormat.HD720_AUDIOVIDEO_MP4;
            return;
        }

        // HLS, or a quality containing LIVE, is checked first and gives LIVE; after that DASH, or
        // a quality containing ADAPTIVE, gives ADAPTIVE.
        boolean isLive = StreamType.HLS == streamType;
        if (!(isLive || quality.contains("LIVE"))) {
            isLive = StreamType.DASH == streamType;
            if (!(isLive || quality.contains("ADAPTIVE"))) {

                switch (quality) {
                    case "SD": {
                        videoFormat = VideoFormat.SD360_AUDIOVIDEO_MP4;
                        break;
                    }
                    default:
                        videoFormat = VideoFormat.HD720_AUDIOVIDEO_MP4;
                        break;
                }
                // isLive is reused here to mean the quality was exactly SD or HD, whose combined
                // format from the switch above is kept.
                isLive = quality.equals("SD") || quality.equals("HD");
                if (!isLive) {

                    // Any other quality replaces that with a video-only format plus AUDIO_MP4; for
                    // example HD_1080 gives HD1080_VIDEO_MP4, and an unknown value such as XYZ
                    // gives HD720_VIDEO_MP4.
                    switch (quality) {
                        case "SD_360": {
                            videoFormat = VideoFormat.SD360_VIDEO_MP4;
                            break;
                        }
                        case "SD_144": {
                            videoFormat = VideoFormat.SD144_VIDEO_MP4;
                            break;
                        }
                        case "SD_240": {
                            videoFormat = VideoFormat.SD240_VIDEO_MP4;
                            break;
                        }
                        case "SD_480": {
                            videoFormat = VideoFormat.SD480_VIDEO_MP4;
                            break;
                        }
                        case "HD_720": {
                            videoFormat = VideoFormat.HD720_VIDEO_MP4;
                            break;
                        }
                        case "HD_1080": {
                            videoFormat = VideoFormat.HD1080_VIDEO_MP4;
                            break;
                        }
                        case "HD_1440": {
                            videoFormat = VideoFormat.HD1440_VIDEO_MP4;
                            break;
                        }
                        case "HD_2160": {
                            videoFormat = VideoFormat.HD4K_VIDEO_WEBM;
                            break;
                        }
                        case "HD_4320": {
                            videoFormat = VideoFormat.HD8K_VIDEO_WEBM;
                            break;
                        }
                        default: {
                            videoFormat = VideoFormat.HD720_VIDEO_MP4;
                            break;
                        }
                    }

                    audioFormat = VideoFormat.AUDIO_MP4;
                }
            } else {
                videoFormat = VideoFormat.ADAPTIVE;
            }
        } else {
            videoFormat = VideoFormat.LIVE;
        }
    }

    @Override
    public ExtractionResult parse(String resource) {
        if (TextUtils.isEmpty(resource)) {
            return new EmptyResourceGetter();
        }
        return resolve(resource);
    }

    public final ExtractionResult resolve(String query) {
        HashMap<Integer, String> pairQueries = queryParser.parseQuery(query);

        String videoQuery = pairQueries.get(videoFormat.getItag());
        int itag = ItagParser.parse(videoQuery);
        // Only values 200 through 298 pass; any other value from ItagParser leads to an empty
        // result.
        boolean result = itag >= 200 && itag < 299;

        if (result) {
            if (audioFormat == null) {
                return new ExtractionResult(videoQuery);
            }
            // With an audio format set, both entries must pass the same check before a PairResult
            // is built.
            String audioQuery = pairQueries.get(audioFormat.getItag());
            itag = ItagParser.parse(audioQuery);
            result = itag >= 200 && itag < 299;

            if (result) {
                return new PairResult(videoQuery, audioQuery);
            }
        }
        return new EmptyResourceGetter();
    }
}
