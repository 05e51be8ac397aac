/*
 * Plays one music stream through the BASS audio library, using one shared instance. The static
 * init opens the default output device at 44100 Hz and caches success. load or setDataSource then
 * opens a looping stream into chan, and the playback controls return early while chan is 0. stop
 * frees the stream and resets chan, so a new load is needed before playing again; the last volume
 * set is reapplied to each new stream.
 */
package org.cocos2dx.lib;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.un4seen.bass.BASS;

public class Cocos2dxPlayer {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Cocos2dxPlayer instance = null;
	private static boolean initOk = false;
	
	/**
	 * BASS stream handle; 0 means no stream is open.
	 */
	private int chan = 0;
	
	private float musicVolume = 1.0f;
	private boolean isLoop = false;
	
	public static Cocos2dxPlayer getInstance() {
		if (instance == null) {
			instance = new Cocos2dxPlayer();
		}
		
		return instance;
	}
	
	/**
	 * A failed init leaves initOk false, so the next call tries again.
	 */
	public static boolean init() {
		if (initOk) {
			return initOk;
		}
		
		initOk = BASS.BASS_Init(-1, 44100, 0);
		Log.i("Cocos2dxPlayer", "init: " + initOk);
		
		return initOk;
	}
	
	public boolean load(String path) {
		if (!init()) {
			error("Can't initialize device");
			return false;
		}
		
		// Offset 0 and length 0 open the whole file, with looping on from the start.
		chan = BASS.BASS_StreamCreateFile(path, 0L, 0L, BASS.BASS_SAMPLE_LOOP);
		
		if (chan == 0) {
			error("Can't initialize BASS_StreamCreateFile");
			return false;
		}
		
		BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_VOL, musicVolume);
		return true;
	}
	
	public boolean setDataSource(ParcelFileDescriptor pfd, long offset, long length) {
		if (!init()) {
			error("Can't initialize device");
			return false;
		}
		
		// Streams length bytes starting at offset within the descriptor's file.
		chan = BASS.BASS_StreamCreateFile(pfd, offset, length, BASS.BASS_SAMPLE_LOOP);		
		
		if (chan == 0) {
			error("Can't initialize BASS_StreamCreateFile");
			return false;
		}
		
		BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_VOL, musicVolume);
		return true;
	}
	
	public void setLooping(boolean isLoop) {
		if (chan == 0) {
			return ;
		}
		
		this.isLoop = isLoop;
		
		if (this.isLoop) {
			BASS.BASS_ChannelFlags(chan, BASS.BASS_SAMPLE_LOOP, BASS.BASS_SAMPLE_LOOP);
		}
		else {
			// only the loop bit is masked, so this clears looping
			BASS.BASS_ChannelFlags(chan, BASS.BASS_SAMPLE_FLOAT, BASS.BASS_SAMPLE_LOOP);
		}
	}
	
	public boolean isPlaying() {
		if (chan == 0) {
			return false;
		}
		
		return BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING;
	}
	
	public void play() {
		if (chan == 0) {
			return ;
		}
		
		// Passing true restarts from the beginning; resume passes false to continue from the
		// paused position.
		BASS.BASS_ChannelPlay(chan, true);
	}
	
	public void start() {
		play();
	}
	
	public void prepare() {
		return ;
	}
	
	public void seekTo(float time) {
		if (chan == 0) {
			return ;
		}
		
		// A channel that is not playing is resumed first, so seeking also starts playback.
		boolean isPlaying = BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING;
		if (!isPlaying) {
			resume();
		}
		
		// Converts seconds using the stream's format; for 16-bit stereo at 44100 Hz, 2.5 s is 2.5
		// × 176400 = 441000 bytes.
		long pos = BASS.BASS_ChannelSeconds2Bytes(chan, time);
		BASS.BASS_ChannelSetPosition(chan, pos, BASS.BASS_POS_BYTE);
	}
	
	public void setVolume(float voiceVolume, float bgmVolume) {
		if (chan == 0) {
			return ;
		}
		
		// A value above 1.0 leaves the volume unchanged; otherwise it is stored so later loads
		// reuse it.
		if (voiceVolume > 1.0f) {
			return ;
		}
		
		this.musicVolume = voiceVolume;
		BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_VOL, musicVolume);
	}
	
	public void pause() {
		if (chan == 0) {
			return ;
		}
		
		BASS.BASS_ChannelPause(chan);
	}
	
	public void resume() {
		if (chan == 0) {
			return ;
		}
		
		BASS.BASS_ChannelPlay(chan, false);
	}
	
	public void stop() {
		if (chan == 0) {
			return ;
		}
		
		// Frees the stream and zeroes chan, so later controls do nothing until a new stream is
		// opened.
		BASS.BASS_ChannelStop(chan);
		BASS.BASS_StreamFree(chan);
		chan = 0;
	}
	
	public void release() {
		stop();
	}
	
	public float GetCurrentTime() {		
		long time = BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE);
		double sec = BASS.BASS_ChannelBytes2Seconds(chan, time);
		return (float)sec;
	}
	
	void error(String text)
	{
		// Reads BASS's last error code, so it must be called right after the failing BASS call.
		Log.e("Coco2dxPlayer", String.format("%s\n(error code: %d)", text, BASS.BASS_ErrorGetCode()));
	}
}
