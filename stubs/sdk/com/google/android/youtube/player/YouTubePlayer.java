package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer: a player that plays nothing. It
 * only keeps the video it was given and whether it was told to play (see
 * YouTubePlayerSupportFragment, which makes one).
 */
public interface YouTubePlayer {

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    /** What gives a player (YouTubePlayerSupportFragment). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
