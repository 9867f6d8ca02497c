/*
 * Plays short effects through one SoundPool and maps each path to the sample id that load
 * returned, in mSoundIds. Playing a path that is not loaded yet starts its load and queues the id
 * in mPendingSoundIds, and the load-complete listener plays it once loading finishes. Stream ids
 * of started plays are kept in mStreamIds so that stop and volume changes reach them, and end()
 * releases the pool and builds a fresh one with empty lists.
 */
package com.lanmerix.ew4hd;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class ecSound {
	private static final String TAG = "ecSound";
	private static final int MAX_STREAMS = 5;

	private final Context mContext;
	SoundPool mSoundPool;
	private final HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
	private final ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
	// Effects asked to play before their loading was complete.
	private final ArrayList<Integer> mPendingSoundIds = new ArrayList<Integer>();
	private float mVolume = 1.0f;

	public ecSound(Context context) {
		mContext = context;
		createSoundPool();
	}

	@SuppressWarnings("deprecation")
	private void createSoundPool() {
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The Integer object makes this a removal by value rather than by index; only ids
				// still queued and loaded with status 0 are played, so an effect unloaded in the
				// meantime stays silent.
				if (status == 0 && mPendingSoundIds.remove(Integer.valueOf(sampleId))) {
					play(sampleId);
				}
			}
		});
	}

	public int preloadEffect(String path) {
		Integer soundId = mSoundIds.get(path);
		if (soundId == null) {
			soundId = load(path);
			// A failed load gives 0, which is not cached, so a later call tries to load again; the
			// 0 is still returned.
			if (soundId != 0) {
				mSoundIds.put(path, soundId);
			}
		}
		return soundId;
	}

	public int playEffect(String path) {
		Integer soundId = mSoundIds.get(path);
		if (soundId == null) {
			soundId = preloadEffect(path);
			if (soundId != 0) {
				mPendingSoundIds.add(soundId);
			}
			// Returns 0 because no stream has started yet; the actual play happens in the load
			// listener.
			return 0;
		}
		return play(soundId);
	}

	public void unloadEffect(String path) {
		Integer soundId = mSoundIds.remove(path);
		if (soundId != null) {
			mPendingSoundIds.remove(soundId);
			mSoundPool.unload(soundId);
		}
	}

	public void stopAllEffects() {
		for (int streamId : mStreamIds) {
			mSoundPool.stop(streamId);
		}
		mStreamIds.clear();
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public void setEffectsVolume(float volume) {
		// Clamped to 0..1, then applied both to the tracked streams now and to later plays through
		// play().
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		for (int streamId : mStreamIds) {
			mSoundPool.setVolume(streamId, mVolume, mVolume);
		}
	}

	public void end() {
		mSoundPool.release();
		mSoundIds.clear();
		mStreamIds.clear();
		mPendingSoundIds.clear();
		createSoundPool();
	}

	private int play(int soundId) {
		int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, 0, 1.0f);
		if (streamId != 0) {
			mStreamIds.add(streamId);
			// The pool plays MAX_STREAMS at once at most: older streams have ended.
			if (mStreamIds.size() > MAX_STREAMS) {
				mStreamIds.remove(0);
			}
		}
		return streamId;
	}

	// The engine names a file of the game's assets, or a full path when it starts with "/".
	private int load(String path) {
		try {
			if (path.startsWith("/")) {
				return mSoundPool.load(path, 1);
			}
			return mSoundPool.load(mContext.getAssets().openFd(path), 1);
		} catch (Exception e) {
			Log.e(TAG, "load: " + path, e);
			return 0;
		}
	}
}
