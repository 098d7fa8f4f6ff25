package com.belrorio.login.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;

/**
 * The platform VideoView, which can also play from a file descriptor (a downloaded file). That
 * playback runs on a MediaPlayer of its own on this view's surface; start, pause, position and
 * the prepared and completion listeners work for both kinds of source.
 */
public class VideoView extends android.widget.VideoView {

	private static final String TAG = "VideoView";

	private FileDescriptor videoFD;
	private MediaPlayer fdPlayer;
	private boolean fdPrepared;
	private boolean startWhenPrepared;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				if (fdPlayer != null)
					fdPlayer.setDisplay(holder);
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceHolder = null;
				if (fdPlayer != null) {
					pause();
					fdPlayer.setDisplay(null);
				}
			}
		});
	}

	/**
	 * Plays from the descriptor instead of any URI set before. The player takes its own copy of
	 * the descriptor at once, so the caller's stream may be closed afterwards.
	 */
	public void setVideoFD(FileDescriptor fd) {
		super.stopPlayback();
		releaseFD();
		videoFD = fd;
		startWhenPrepared = false;
		fdPlayer = new MediaPlayer();
		fdPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				fdPrepared = true;
				if (onPreparedListener != null)
					onPreparedListener.onPrepared(mp);
				if (startWhenPrepared)
					mp.start();
			}
		});
		fdPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null)
					onCompletionListener.onCompletion(mp);
			}
		});
		try {
			fdPlayer.setDataSource(fd);
			if (surfaceHolder != null)
				fdPlayer.setDisplay(surfaceHolder);
			fdPlayer.setScreenOnWhilePlaying(true);
			fdPlayer.prepareAsync();
		} catch (Exception e) {
			// the video cannot be played; the view stays empty
			Log.w(TAG, "Unable to open video: " + e);
			releaseFD();
		}
		requestLayout();
		invalidate();
	}

	@Override
	public void setVideoURI(Uri uri) {
		releaseFD();
		videoFD = null;
		super.setVideoURI(uri);
	}

	@Override
	protected void onDetachedFromWindow() {
		releaseFD();
		super.onDetachedFromWindow();
	}

	private void releaseFD() {
		if (fdPlayer != null) {
			fdPlayer.release();
			fdPlayer = null;
		}
		fdPrepared = false;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
		super.setOnPreparedListener(l);
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
		super.setOnCompletionListener(l);
	}

	@Override
	public void start() {
		if (videoFD == null) {
			super.start();
		} else if (fdPrepared) {
			fdPlayer.start();
		} else {
			startWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		if (videoFD == null) {
			super.pause();
		} else {
			if (fdPrepared && fdPlayer.isPlaying())
				fdPlayer.pause();
			startWhenPrepared = false;
		}
	}

	@Override
	public void stopPlayback() {
		releaseFD();
		videoFD = null;
		super.stopPlayback();
	}

	@Override
	public boolean isPlaying() {
		if (videoFD == null)
			return super.isPlaying();
		return fdPrepared && fdPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		if (videoFD == null)
			return super.getCurrentPosition();
		return fdPrepared ? fdPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		if (videoFD == null)
			return super.getDuration();
		return fdPrepared ? fdPlayer.getDuration() : -1;
	}

	@Override
	public void seekTo(int msec) {
		if (videoFD == null)
			super.seekTo(msec);
		else if (fdPrepared)
			fdPlayer.seekTo(msec);
	}
}
