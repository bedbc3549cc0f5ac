/*
 * Stand-in for IMediaPlayer (ijkplayer, tv.danmaku.ijk.media.player, not served by any
 * registry): the player handed to the listeners, and the listener interfaces the video screen
 * implements.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void seekTo(long msec);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
