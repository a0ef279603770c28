/*
 * Supplies MusicPlayer with Android players: each filename is opened through the AssetManager as a
 * file descriptor and wrapped in an AndroidSoundPlayer.
 */
package com.zendarix.sound;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AndroidMusicPlayer extends MusicPlayer {
	private AssetManager assets;
	
	public AndroidMusicPlayer(AssetManager assets) {
		this.assets = assets;
	}
	
	ISoundPlayer createPlayer(InputStream stream) {
		// MusicPlayer.play(InputStream, boolean) calls this method, so that call always ends in
		// this exception.
		throw new RuntimeException("Unable to create music player from stream");
	}

	ISoundPlayer createPlayer(String filename) {
		AndroidSoundPlayer player = null;
		
		try {
			player = new AndroidSoundPlayer(assets.openFd(filename));
		} catch (IOException e) {
			// When opening fails, null is returned and MusicPlayer.play keeps no player.
			e.printStackTrace();
		}
		
		return player;
	}
}
