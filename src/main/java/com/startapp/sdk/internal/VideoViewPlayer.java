/*
 * Plays a video through an Android VideoView and hands the media player's callbacks to the
 * handlers set on the base player. The constructor registers this object for prepare, completion
 * and error. The player is kept only once prepare completes, and seek completion is registered at
 * that point. A prepared player either seeks to a saved resume position or starts playback if
 * autoplay is on, and the finished seek then starts playback through the seek handler. Errors are
 * turned into VideoPlayerError values, and I/O errors partway through the video can be retried by
 * reloading the local file and seeking back.
 */
package com.startapp.sdk.internal;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

import com.iab.omid.library.startio.adsession.media.MediaEvents;
import com.startapp.sdk.ads.video.VideoAdController;
import com.startapp.sdk.ads.video.VideoCompletionHandler;
import com.startapp.sdk.ads.video.player.NativeVideoPlayer$MediaErrorExtra;
import com.startapp.sdk.ads.video.player.NativeVideoPlayer$MediaErrorType;
import com.startapp.sdk.ads.video.player.VideoPlayerInterface$VideoPlayerErrorType;
import com.startapp.sdk.ads.video.tracking.VideoPausedTrackingParams;
import com.startapp.sdk.adsbase.AdsCommonMetaData;

public final class VideoViewPlayer extends BaseVideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    public final VideoView videoView;

    public MediaPlayer mediaPlayer;

    public VideoViewPlayer(VideoView videoView) {
        this.videoView = videoView;
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    public final void setVideoPath(String path) {
        this.videoPath = path;
        if (path != null) {
            try {
                // A failure here goes through onError with the stored player, which is null before
                // prepare, what set to unknown and extra 0. In that case extra maps to
                // MEDIA_ERROR_IO, the position is -1, and the controller gets a player error with
                // no retry.
                this.videoView.setVideoPath(path);
            } catch (Throwable error) {
                ErrorTracker.report(error);
                onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer player) {
        VideoCompletionHandler handler = this.completionHandler;
        if (handler != null) {
            handler.onCompleted();
        }
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error as handled, while false, when no error handler is set,
        // leaves it to VideoView's default handling.
        if (this.errorHandler != null) {
            NativeVideoPlayer$MediaErrorType mediaErrorType = NativeVideoPlayer$MediaErrorType.MEDIA_ERROR_UNKNOWN;
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                mediaErrorType = NativeVideoPlayer$MediaErrorType.MEDIA_ERROR_SERVER_DIED;
            }
            VideoPlayerInterface$VideoPlayerErrorType playerErrorType = mediaErrorType == NativeVideoPlayer$MediaErrorType.MEDIA_ERROR_SERVER_DIED ? VideoPlayerInterface$VideoPlayerErrorType.SERVER_DIED : VideoPlayerInterface$VideoPlayerErrorType.UNKNOWN;
            NativeVideoPlayer$MediaErrorExtra mediaErrorExtra = NativeVideoPlayer$MediaErrorExtra.MEDIA_ERROR_IO;
            // Any extra other than unsupported, malformed or timed out is classed as
            // MEDIA_ERROR_IO, 0 included.
            mediaErrorExtra = extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED ? extra != MediaPlayer.MEDIA_ERROR_MALFORMED ? extra != MediaPlayer.MEDIA_ERROR_TIMED_OUT ? mediaErrorExtra : NativeVideoPlayer$MediaErrorExtra.MEDIA_ERROR_TIMED_OUT : NativeVideoPlayer$MediaErrorExtra.MEDIA_ERROR_MALFORMED : NativeVideoPlayer$MediaErrorExtra.MEDIA_ERROR_UNSUPPORTED;
            // With no player the position is -1, which rules out a retry below.
            int currentPosition = player != null ? player.getCurrentPosition() : -1;
            VideoPlayerError playerError = new VideoPlayerError(playerErrorType, mediaErrorExtra.toString(), currentPosition);
            PlayerErrorHandler handler = this.errorHandler;
            VideoAdController controller = handler.controller;
            if (controller.player != null) {
                // I/O errors during playback are retried from the current position a limited number of times
                if (!controller.retryOnIoError || controller.ioRetryCount > controller.maxIoRetries || currentPosition <= 0 || !mediaErrorExtra.toString().equals("MEDIA_ERROR_IO")) {
                    handler.controller.onPlayerError(playerError);
                } else {
                    controller.ioRetryCount++;
                    View view = controller.bufferingView;
                    if (view == null || !view.isShown()) {
                        // The buffering view is scheduled after the configured buffering delay,
                        // unless it is already shown.
                        controller.handler.postDelayed(new ShowBufferingTask(controller), AdsCommonMetaData.getInstance().getVideoConfig().getBufferingDelay());
                    }
                    VideoAdController retryController = handler.controller;
                    // Reloading the local video path and seeking to the failed position resumes
                    // playback from where the error occurred.
                    retryController.player.setVideoPath(retryController.getVideoAdDetails().getLocalVideoPath());
                    handler.controller.player.seekTo(currentPosition);
                }
            }
            return true;
        }
        return false;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer player) {
        // The MediaPlayer is known only after prepare, so seekTo does nothing before this point.
        this.mediaPlayer = player;
        player.setOnSeekCompleteListener(this);
        PlayerPreparedHandler handler = this.preparedHandler;
        if (handler != null) {
            VideoAdController controller = handler.controller;
            int resumePosition = controller.resumePosition;
            // A saved resume position takes priority over autoplay. For example, a position of
            // 3000 seeks there, resumes the measurement session's media events, sends resume
            // tracking with the current resume count, and then increments that count.
            if (resumePosition > 0) {
                VideoViewPlayer videoPlayer = controller.player;
                if (videoPlayer != null) {
                    videoPlayer.seekTo(resumePosition);
                }
                VideoPausedTrackingParams.PauseOrigin pauseOrigin = VideoPausedTrackingParams.PauseOrigin.EXTERNAL;
                OmVideoSession omSession = controller.omSession;
                if (omSession != null) {
                    MediaEvents mediaEvents = omSession.mediaEvents;
                    if (mediaEvents != null) {
                        mediaEvents.resume();
                    }
                }
                controller.sendTracking(controller.resumePosition, new VideoPausedTrackingParams(controller.trackingInfo, controller.getProgress(controller.resumePosition), controller.durationMillis, controller.resumeCount, pauseOrigin, controller.sessionId), "resumed", controller.getVideoAdDetails().getVideoTrackingDetails().getResumeLinks());
                controller.resumeCount++;
            } else if (controller.isAutoPlay()) {
                handler.controller.startPlayback();
            }
        }
        // A remote path gets a buffering listener on the media player. A local path instead points
        // the shared DownloadMonitor at this player's download listener.
        if (PathUtils.isRemoteUrl(this.videoPath)) {
            MediaPlayer currentPlayer = this.mediaPlayer;
            if (currentPlayer != null) {
                currentPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
                return;
            }
            return;
        }
        if (!PathUtils.isRemoteUrl(this.videoPath)) {
            DownloadMonitor.instance.listener = this.downloadListener;
        }
    }

    @Override // android.media.MediaPlayer.OnSeekCompleteListener
    public final void onSeekComplete(MediaPlayer player) {
        PlayerSeekHandler handler = this.seekHandler;
        // A finished seek, from a resume or an I/O retry, starts playback through the controller.
        if (handler != null) {
            handler.controller.startPlayback();
        }
    }

    public final void seekTo(int position) {
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                // From API 26 the closest-frame seek mode is used, so playback lands on the
                // requested position instead of a sync frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
                } else {
                    player.seekTo(position);
                }
            }
        } catch (Throwable error) {
            ErrorTracker.report(error);
        }
    }
}
