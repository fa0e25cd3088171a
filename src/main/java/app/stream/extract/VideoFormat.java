/*
 * Maps each format constant to an integer read through getItag. The two negative values mark the
 * manifest entries, so they can never collide with a positive itag.
 */
package app.stream.extract;

/**
 * The stream formats an extractor can pick, by their YouTube itag. ADAPTIVE and LIVE are not
 * itags: they are the keys of the DASH and HLS manifest URLs.
 */
public enum VideoFormat {
    SD360_AUDIOVIDEO_MP4(18),
    HD720_AUDIOVIDEO_MP4(22),
    SD144_VIDEO_MP4(160),
    SD240_VIDEO_MP4(133),
    SD360_VIDEO_MP4(134),
    SD480_VIDEO_MP4(135),
    HD720_VIDEO_MP4(136),
    HD1080_VIDEO_MP4(137),
    HD1440_VIDEO_MP4(264),
    HD4K_VIDEO_WEBM(313),
    HD8K_VIDEO_WEBM(272),
    AUDIO_MP4(140),
    ADAPTIVE(-1),
    LIVE(-2);

    private final int itag;

    VideoFormat(int itag) {
        this.itag = itag;
    }

    public int getItag() {
        return itag;
    }
}
