// Stand-in for AndEngine's Sound: no audio output, play() only counts the plays.
package org.andengine.audio.sound;

public class Sound {
	private int playCount;

	public void play() {
		playCount++;
	}
}
