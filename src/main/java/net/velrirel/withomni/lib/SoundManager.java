/*
 * Wraps a SoundPool of up to four simultaneous streams on the music stream, keyed by caller-chosen
 * indexes. initSounds must run first, since it creates the pool, the index map and the
 * AudioManager that the other methods use.
 */
package net.velrirel.withomni.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager  {
	 private SoundPool mSoundPool;
	 private AudioManager  mAudioManager;
	 private Context mContext;
	
	 /** Set up the SoundPool */
	 public void  initSounds(Context theContext) { 
	  mContext = theContext;	       
	  mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	  mSoundPoolMap = new HashMap<Integer, Integer>();       
	  mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	 } 
	
	 /** Add a Sound by Resource ID */
	 public void addSound(int Index,int SoundID) { 	  
	  // The map stores the sound id returned by load, not the resource id; the index is also
	  // passed as load's priority argument.
	  mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, Index));	 
	 } 
	
	 /** Play a given Sound in the SoundPool */
	 public void  playSound(int index) { 	  
	  int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	  
	  // Playing an index never added makes get return null, and unboxing it throws
	  // NullPointerException.
	  mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);	 
	 } 
	
	 /** Play a Sound in an endless loop */
	 public void playLoopedSound(int index) { 	  
	  int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	  // A loop count of -1 makes SoundPool repeat the sound indefinitely.
	  mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1,-1, 1f); 
	 } 
	 private HashMap<Integer, Integer> mSoundPoolMap; }
