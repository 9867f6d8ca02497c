/*
 * Keeps one background track in a single MediaPlayer: preloadBackgroundMusic creates and prepares
 * it, the play, pause, resume and stop calls move it through MediaPlayer's states, and mIsPaused
 * and mIsStopped record which state it is in. The volume lives in mVolume so it outlasts any one
 * player, and end() releases the player and clears every other field.
 */
package com.lanmerix.ew4hd;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

class ecMusic {
	private static final String TAG = "ecMusic";

	private final Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	private String mCurrentPath;
	private float mVolume = 1.0f;
	private boolean mIsPaused;
	private boolean mIsStopped;

	public ecMusic(Context context) {
		mContext = context;
	}

	public void preloadBackgroundMusic(String path) {
		// A repeated path keeps the live player and its position; any other path releases the old
		// player first, so at most one player exists.
		if (mBackgroundMediaPlayer != null && path.equals(mCurrentPath)) {
			return;
		}
		end();
		mBackgroundMediaPlayer = createMediaPlayer(path);
		if (mBackgroundMediaPlayer != null) {
			mCurrentPath = path;
		}
	}

	public void playBackgroundMusic(boolean isLoop) {
		if (mBackgroundMediaPlayer == null) {
			Log.e(TAG, "playBackgroundMusic: no music preloaded");
			return;
		}
		try {
			// A stopped MediaPlayer must be prepared again before it can start, and the flag set
			// by stopBackgroundMusic is what triggers that prepare.
			if (mIsStopped) {
				mBackgroundMediaPlayer.prepare();
				mIsStopped = false;
			}
			mBackgroundMediaPlayer.setLooping(isLoop);
			// Each play restarts the track from its beginning, even after a pause.
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "playBackgroundMusic: " + mCurrentPath, e);
		}
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			mIsStopped = true;
			mIsPaused = false;
		}
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		// Clamps to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the value is stored even
		// without a player so createMediaPlayer gives it to the next one.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mIsPaused = false;
		mIsStopped = false;
	}

	// The engine names a file of the game's assets, or a full path when it starts with "/".
	private MediaPlayer createMediaPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				// Asset files are read through an AssetFileDescriptor whose offset and length mark
				// the file's region; on any failure the player is released and null is returned.
				AssetFileDescriptor fd = mContext.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.prepare();
			player.setVolume(mVolume, mVolume);
		} catch (Exception e) {
			Log.e(TAG, "createMediaPlayer: " + path, e);
			player.release();
			return null;
		}
		return player;
	}
}
