/*
 * Keeps named ISoundPlayer objects built by subclass factories in one shared table. add stores a
 * player under a caller's name, and playResource caches one under its filename. Play, pause,
 * resume and stop act on one name or loop over every key. Names and filenames share one key space,
 * so playResource reuses a player added under a name equal to its filename.
 */
package com.zendarix.sound;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides a method for playing short sounds.  
 */
public abstract class SoundManager {
	private static final LogInstance logger = Logger.createLogger( "SoundManager" );
	/**
	 * Maps each String name or filename to its ISoundPlayer. Hashtable rejects null keys and
	 * values, so put throws NullPointerException if either is null.
	 */
	private Hashtable sounds;
	
	public SoundManager() {
		sounds = new Hashtable();
	}
	
	public void add(InputStream stream, String name) {
		ISoundPlayer player = createPlayer( stream );
		
		// Unlike the filename overload, this one has no null check. Adding an existing name
		// replaces its player.
		sounds.put( name, player );
	}

	public void add(String filename, String name) {
		ISoundPlayer player = createPlayer( filename );
		if ( player == null ) {
			logger.debug("add() no player for " + filename );
			return;
		}
		
		sounds.put( name, player );
	}
	
	public abstract ISoundPlayer createPlayer(InputStream stream);

	public abstract ISoundPlayer createPlayer(String filename); 
	
	public void pause() {
		Enumeration enums = sounds.keys();
		
		while ( enums.hasMoreElements() ) {
			String name = (String)enums.nextElement();
			
			// pause(name) does the lookup, so names with no player are ignored.
			pause( name );
		}
	}

	public void pause(String name) {
		ISoundPlayer player = (ISoundPlayer)sounds.get( name );

		if ( player != null ) {
			player.pause();
		}
	}

	public void play(String name,boolean looped) {
		ISoundPlayer player = (ISoundPlayer)sounds.get( name );

		if ( player != null ) {
			// Unknown names are ignored. A known player is stopped and then started again.
			player.stop();
			player.play( looped );
		}
	}
	
	public void playResource(String filename,boolean looped) {
		logger.debug("playResource() " + filename );
		// A miss creates the player once and caches it under the filename. Later calls reuse it
		// and, unlike play(name), do not stop it first.
		ISoundPlayer player = (ISoundPlayer)sounds.get( filename );

		if ( player == null ) {
			player = createPlayer( filename );
			if ( player == null ) {
				// The factory returned null, so nothing is cached and a later call tries to open
				// the file again.
				return;
			}
			
			sounds.put( filename, player );
		}
		
		player.play(looped);
	}

	public void resume() {
		Enumeration enums = sounds.keys();
		
		while ( enums.hasMoreElements() ) {
			String name = (String)enums.nextElement();
			
			resume( name );
		}
	}

	public void resume(String name) {
		ISoundPlayer player = (ISoundPlayer)sounds.get( name );

		if ( player != null ) {
			player.resume();
		}
	}

	public void stop() {
		Enumeration enums = sounds.keys();
		
		while ( enums.hasMoreElements() ) {
			String name = (String)enums.nextElement();
			
			stop( name );
		}
	}

	public void stop(String name) {
		ISoundPlayer player = (ISoundPlayer)sounds.get( name );

		if ( player != null ) {
			player.stop();
		}
	}
}
