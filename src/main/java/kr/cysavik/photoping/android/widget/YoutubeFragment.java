package kr.cysavik.photoping.android.widget;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.util.GZLog;

/**
 * YouTube player for a media item's video. play takes the item's YouTube link (or a bare video
 * id) and plays that video once the player is ready. The ready player is also kept in
 * CentralRepository.youtubePlayer while this fragment lives.
 */
public class YoutubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * The 11-character video id in youtu.be/ID, watch?v=ID (or &v=ID), /embed/ID and /v/ID links.
     */
    private static final Pattern VIDEO_ID_PATTERN =
            Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/v/)([A-Za-z0-9_-]{11})");

    private YouTubePlayer player;
    private String videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(DEVELOPER_KEY, this);
    }

    public void play(String url) {
        videoId = getVideoId(url);
        if (player != null && videoId != null) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        CentralRepository.youtubePlayer = player;
        // A restored player goes on with the video it had.
        if (!wasRestored && videoId != null) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        GZLog.e("YouTube player not available: %s", result);
    }

    @Override
    public void onDestroy() {
        if (CentralRepository.youtubePlayer == player) {
            CentralRepository.youtubePlayer = null;
        }
        player = null;
        super.onDestroy();
    }

    /**
     * The video id in a YouTube link; text that is no such link is taken as the id itself.
     */
    static String getVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : url.trim();
    }
}
