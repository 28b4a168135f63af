package com.garravex.smartble.uwatch.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Rings one sound over and over until stopped (find-phone and anti-lost alerts).
 */
public class PlayUtil {
    private Context mContext;
    private Uri mUri;
    private MediaPlayer mPlayer;

    public PlayUtil(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /**
     * All three methods lock on this object, so stop cannot release a player while play is
     * starting it.
     */
    public synchronized void play() {
        // Releases any earlier player first; calling play twice never leaves two loops ringing.
        stop();
        // create returns null when the sound cannot be prepared.
        mPlayer = MediaPlayer.create(mContext, mUri);
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.start();
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public synchronized boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }
}
