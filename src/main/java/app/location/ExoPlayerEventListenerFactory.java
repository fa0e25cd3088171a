/*
 * Adapts ExoPlayer's listener callbacks to one video player, passing on three kinds of event.
 */
package app.location;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import videoplayer.ExoPlayerVideoPlayer;

/**
 * Makes the listener that hands ExoPlayer's state changes, errors and seeks on to the video player.
 */
public final class ExoPlayerEventListenerFactory {

    public Player.Listener create(final ExoPlayerVideoPlayer videoPlayer) {
        // Player.Listener methods have default bodies, so the events not overridden here do
        // nothing.
        return new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                videoPlayer.onPlaybackStateChanged(state);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                videoPlayer.onPlaybackError(error);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                // Only seek discontinuities are reported; other reasons, such as automatic
                // transitions, are dropped.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    videoPlayer.onSeekStarted();
                }
            }
        };
    }
}
