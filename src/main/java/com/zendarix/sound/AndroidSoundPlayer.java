package com.zendarix.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one sound or track from an asset through a MediaPlayer. Stopping rewinds it, so it can
 * be played again.
 */
public class AndroidSoundPlayer implements ISoundPlayer {
	private final MediaPlayer player = new MediaPlayer();

	private boolean paused = false;

	public AndroidSoundPlayer(AssetFileDescriptor afd) throws IOException {
		player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
		player.prepare();
	}

	public void pause() {
		if (player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	/** Starts from the beginning, also when already playing. */
	public void play(boolean looped) {
		paused = false;
		player.setLooping(looped);
		player.seekTo(0);
		player.start();
	}

	public void resume() {
		if (paused) {
			paused = false;
			player.start();
		}
	}

	public void stop() {
		paused = false;
		if (player.isPlaying()) {
			player.pause();
		}
		player.seekTo(0);
	}
}
