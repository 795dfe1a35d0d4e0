/*
 * Playback contract for audio: start, pause and ask whether it is playing.
 */
package com.bp.sdkmini.chat;

/**
 * 
 * @description 音频控制类接口
 * 
 */
public interface BPMiniMusicController {
	public void play();
	public void pause();
	boolean isPlaying();
}
