/*
 * Builds SoundManager players for Android by opening each filename from the AssetManager as an
 * AndroidSoundPlayer; stream sources are not supported.
 */
package com.zendarix.sound;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AndroidSoundManager extends SoundManager {
	private AssetManager assets;
	
	public AndroidSoundManager(AssetManager assets) {
		this.assets = assets;
	}

	@Override
	public ISoundPlayer createPlayer(InputStream stream) {
		// Always throws, so add(InputStream, String) fails on this class before anything is
		// stored.
		throw new RuntimeException("Unable to play from a stream");
	}

	@Override
	public ISoundPlayer createPlayer(String filename) {
		AndroidSoundPlayer player = null;
		
		try {
			player = new AndroidSoundPlayer(assets.openFd(filename));
		} catch (IOException e) {
			// When opening fails, null is returned, which add and playResource both skip.
			e.printStackTrace();
		}
		
		return player;
	}

}
