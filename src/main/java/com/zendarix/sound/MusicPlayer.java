/*
 * Holds at most one current music player. Each play call stops and drops the previous player
 * before a subclass factory builds the next one, and pause, resume and stop act only on that
 * current player.
 */
package com.zendarix.sound;

import java.io.InputStream;

public abstract class MusicPlayer {
	private ISoundPlayer player;
	
	abstract ISoundPlayer createPlayer(InputStream stream);

	abstract ISoundPlayer createPlayer(String filename);
	
	public void pause() {
		if ( player != null ) {
			player.pause();
		}
	}

	public void play(InputStream stream, boolean looped) {
		stop();
		
		player = createPlayer( stream );

		player.play( looped );
	}

	public void play(String filename, boolean looped) {
		stop();
		
		player = createPlayer( filename );

		// A subclass returns null when the file cannot be opened. Play is then skipped and no
		// player is held.
		if ( player != null ) {
			player.play( looped );
		}
	}

	public void resume() {
		if ( player != null ) {
			player.resume();
		}
	}

	public void stop() {
		if ( player != null ) {
			player.stop();
			player = null;
		}
	}

}
