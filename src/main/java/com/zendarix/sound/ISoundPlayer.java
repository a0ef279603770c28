/*
 * Controls for a single sound: play, optionally looped, pause, resume and stop.
 */
package com.zendarix.sound;

public interface ISoundPlayer {
	void pause();

	void play( boolean looped );
	
	void resume();
	
	void stop();

}
