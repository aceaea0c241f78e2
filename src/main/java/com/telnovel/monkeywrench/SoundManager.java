/*
 * Loads four sound effects into one SoundPool and plays them at the app-wide volume, respecting
 * the global sound switch unless the caller overrides it.
 */
package com.telnovel.monkeywrench;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	public SoundPool mSoundPool;
    public int mTap;
    public int mLevelComplete;
    public int mMatchFound;
    public int mEasterEgg;
    Context mContext;

    public SoundManager(App pContext) {
        mContext = pContext;
        // At most four streams play at once, and STREAM_MUSIC ties them to the media volume.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mTap = mSoundPool.load(mContext, R.raw.tap, 1);
        mLevelComplete = mSoundPool.load(mContext, R.raw.level_complete, 1);
        mMatchFound = mSoundPool.load(mContext, R.raw.match_found, 1);
        mEasterEgg = mSoundPool.load(mContext, R.raw.easter_egg_3, 1);
    }

    public void playSound(int soundId) {
    	playSound(soundId, false);
    }

    public void playSound(int soundId, boolean ignoreGlobalSet) {
    	if (!App.it.mSoundOn && !ignoreGlobalSet) {
        	return;
        }
    	// mVolume runs from 0 to 100 and is scaled to SoundPool's 0.0 to 1.0 range, so a value of
    	// 50 plays at 0.5 on both channels.
    	float volume = App.it.mVolume / (float) 100;
        mSoundPool.play(soundId, volume, volume, 1, 0, 1.0f);
    }

    public void playTap(boolean ignoreGlobalSet) {
    	playSound(mTap, ignoreGlobalSet);
    }

    public void playTap() {
        playSound(mTap);
    }

    public void playLevelComplete() {
        playSound(mLevelComplete);
    }

    public void playMatchFound() {
        playSound(mMatchFound);
    }

    public void playEasterEgg() {
        playSound(mEasterEgg);
    }
}
