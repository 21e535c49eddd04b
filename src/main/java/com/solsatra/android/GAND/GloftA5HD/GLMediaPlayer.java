/*
 * Plays game audio two ways: short samples go through one shared SoundPool, keyed by rawid with a
 * stream id per instance index, and longer tracks go through one MediaPlayer per index, whose
 * lifecycle is mirrored in mSoundsStates. init sizes every per-sound array and creates the pool,
 * so it runs first. Each load reads a padded file name under SOUND_DIR or, with loadFromPack, a
 * resource id. destroySoundPool and initSoundPoolArray tear down and rebuild the pool on focus
 * changes, and m_bInit gates pool calls in between. Named movies are handed to a separate video
 * activity.
 */
package com.solsatra.android.GAND.GloftA5HD;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.util.Vector;

class GLMediaPlayer
{
	/**
	 * Holds the sample id returned by SoundPool.load for each rawid, or -1 while it is not loaded;
	 * playSound loads lazily when it sees -1.
	 */
	static int []mSoundPoolIndexLoad = null ;
	/**
	 * Holds the stream ids for each rawid, one slot per instance index; -1 marks a padded slot and
	 * 0 a play that SoundPool refused, so callers act only on values above 0.
	 */
	static Vector<Integer> []mSoundPoolIndexPlay = null;
	public static SoundPool mSoundPool ;
	public final static int SP_MAX_STEAMS = 20;
	public final static int SP_LOAD_INDEX = 0;
	public final static int SP_PLAY_INDEX = 1;
	public final static int SP_PROPERTIES = 2;
	public final static int SP_STEAM_TYPE = 3;

	public final static int SP_SOUND_QUALITY =0;
	public final static float SP_SOUND_RATE = 1.0f;
	public final static float SP_LEFT_VOLUME = 1.0f;
	public final static float SP_RIGHT_VOLUME = 1.0f;
	
	public static int mTotalSounds = 0;
	public static int mTotalSoundsSameInstance = 0;

	public static final String SOUND_DIR = "/sdcard/solsatra/games/asphalt5/";
	public static final String GL_SOUND_EXT = "glsnd";
	
	private static native void nativeInit(int loadFromPack);	
	private static native int nativeGetTotalSounds();
	private static native int nativeGetTotalSoundsOfSameInstance();
	private static native void nativeSetStopOnMusic(int index);
	
	/**
	 * Tracks the lifecycle of each MediaPlayer by hand, from every transition this class drives.
	 * MediaPlayer offers no state query, so the calls below check this first to avoid calls that
	 * are invalid in the current state.
	 */
	public static int mSoundsStates[];
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_END = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_PREPARING = 3;
	public static final int STATE_INITIALIZED = 4;
	public static final int STATE_PREPARED = 5;
	public static final int STATE_STARTED = 6;
	public static final int STATE_STOPPED = 7;
	public static final int STATE_PAUSED = 8;
	public static final int STATE_PLAYBACK_COMPLETED = 9;
	
	public static MediaPlayer[] mSounds;
	static int currentIndex = 0;
	/**
	 * Cleared by destroySoundPool and set by initSoundPoolArray; while it is false, every pool
	 * method returns at once.
	 */
	static boolean m_bInit = true;
	public static Intent IntMyVideo= null;
	public static int m_CurrentPosition=0;
			
	public static boolean isVideoEnding = false;
	public static boolean VideoLogoPlaying = false;
	
	public static boolean isPausing = false;
	/**
	 * Chooses between packaged resources and files under SOUND_DIR, for both pool loads and
	 * MediaPlayer loads.
	 */
	public static boolean loadFromPack = false;
	/**
	 * Scratch name shared by both load paths and rebuilt on each call.
	 */
	static String sound_Name = "";
	public static boolean b_LastVideoSetting = false;
	public static String str_LastVideo;

	/**
	 * Sizes every per-sound array from the counts the native side reports. This or the overload
	 * must run before the per-sound methods that index these arrays without a null check, such as
	 * stopSound.
	 */
	static void init()
	{
		nativeInit(0);
		mTotalSounds = nativeGetTotalSounds();
		mTotalSoundsSameInstance = nativeGetTotalSoundsOfSameInstance();
		mSoundPoolIndexLoad = new int[mTotalSounds];
		mSoundPoolIndexPlay = new Vector[mTotalSounds];

		mSounds = new MediaPlayer[mTotalSounds];
		mSoundsStates = new int[mTotalSounds];
		
		initSoundPoolArray();
	}
	
	/**
	 * Does the same sizing, with counts supplied by the caller instead of the native side.
	 */
	public static void init(int nTotalSounds, int nTotalSameInstance)
	{
		mTotalSounds = nTotalSounds;
		mTotalSoundsSameInstance = nTotalSameInstance;
		mSoundPoolIndexLoad = new int[mTotalSounds];
		mSoundPoolIndexPlay = new Vector[mTotalSounds];

		mSounds = new MediaPlayer[mTotalSounds];
		mSoundsStates = new int[mTotalSounds];

		initSoundPoolArray();
	}
	
	/**
	 * Returns 0 when rawid has a pool sample, and -1 when it has none or while the pool is torn
	 * down.
	 */
	private static int isSoundLoaded(int rawid , int isLoop)
	{
		if(!m_bInit)
			return -1;
	
		if (mSoundPoolIndexLoad[rawid] < 0)
			return -1;

		return 0;
	}
	
	/**
	 * Returns 0 when the player exists and is PREPARING, PREPARED, STARTED, PAUSED or
	 * PLAYBACK_COMPLETED, and -1 otherwise.
	 */
	private static int isSoundLoadedBig(int index)
	{
		return (mSounds[index] != null
				&& mSoundsStates[index] != STATE_IDLE && mSoundsStates[index] != STATE_END 
				&& mSoundsStates[index] != STATE_INITIALIZED && mSoundsStates[index] != STATE_STOPPED
				&& mSoundsStates[index] != STATE_ERROR) ? 0 : -1;
	}
	
	/**
	 * Uses the context stored by the renderer's constructor.
	 */
	private static void loadSound(int rawid , int isLoop)
	{
		loadSound(rawid, isLoop, Asphalt5Renderer.mContext);
	}
	
	public static void loadSound(int rawid, int isLoop, Context _context)
	{
		try{
			if(!m_bInit)return;
			// Only an unloaded slot loads, so repeated calls for the same rawid keep a single
			// sample.
			if(mSoundPoolIndexLoad[rawid] < 0)
			{
				if(loadFromPack )
				{
					// The resource id is the constant plus rawid, so consecutive rawids map to
					// consecutive resource ids.
					mSoundPoolIndexLoad[rawid] = mSoundPool.load(_context, 0x7F040011 + rawid, 1);
				}
				else
				{
					// Pads the number to three digits: rawid 7 gives raw_007.glsnd, 42 gives
					// raw_042.glsnd, and 123 gives raw_123.glsnd.
					if( rawid < 10)
						sound_Name = "raw_00";
					else if ( rawid <100)
						sound_Name = "raw_0";
					else
						sound_Name = "raw_";
					sound_Name+=rawid+"."+GL_SOUND_EXT;
					// The returned id is stored at once, but SoundPool decodes in the background,
					// so a play issued straight afterwards may find the sample not yet ready.
					mSoundPoolIndexLoad[rawid] = mSoundPool.load(SOUND_DIR+sound_Name, 1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void loadSoundBig(int index)
	{
		loadSoundBig(index, Asphalt5Renderer.mContext);
	}
	
	public static void loadSoundBig(int index, Context _context)
	{
		String sTempRawToOGG = "", sTempGLToOGG = "";
		try
		{		
			// A live player is reused: only a missing player is built, and only a STOPPED one is
			// prepared again.
			if(mSounds[index] == null)
			{
				if(loadFromPack)
				{
					// MediaPlayer.create returns a player that is already prepared, or null on
					// failure, which skips the block below and leaves the state untouched.
					mSounds[index] = MediaPlayer.create(_context, 0x7F040011 + index);
				}
				else
				{
					mSounds[index] = new MediaPlayer();
					mSoundsStates[index] = STATE_IDLE;

					if(index < 10)
						sound_Name = "raw_00";
					else if(index < 100)
						sound_Name = "raw_0";
					else
						sound_Name = "raw_";
					sound_Name+=index;

					// The sound file is temporarily renamed to .ogg for MediaPlayer and renamed back afterwards
					sTempRawToOGG = SOUND_DIR + sound_Name + ".ogg";
					sTempGLToOGG = SOUND_DIR + sound_Name + "." + GL_SOUND_EXT;
					tmp_glSnd = new File(sTempGLToOGG);
					tmp_ogg = new File(sTempRawToOGG);
					tmp_glSnd.renameTo(tmp_ogg);

					// prepare runs synchronously, so the state moves from INITIALIZED straight to
					// PREPARED below.
					mSounds[index].setDataSource(sTempRawToOGG);
					mSoundsStates[index] = STATE_INITIALIZED;

					mSounds[index].prepare();
				}

				if(mSounds[index] != null)
				{
					currentIndex = index;
					mSounds[index].setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						public void onCompletion(MediaPlayer mp)
						{
							// Each listener captures its own index, so each player reports its own
							// slot to the native side and is marked completed, a state
							// playSoundBig accepts for a restart.
							nativeSetStopOnMusic(index);
							mSoundsStates[index] = STATE_PLAYBACK_COMPLETED;
						}
					});
					mSoundsStates[index] = STATE_PREPARED;
				}
			}
			else if(mSoundsStates[index] == STATE_STOPPED)
			{
				// A stopped player needs prepare before it can start again.
				mSounds[index].prepare();

				mSoundsStates[index] = STATE_PREPARED;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A player that could not open or prepare its file is dropped, so the next load builds it again.
			unloadSoundBig(index);
		}
		finally
		{
			// Non-empty only when this call built a file path, so the rename back runs only after
			// the file branch, whether it failed or not.
			if(sTempRawToOGG.length() > 0)
			{
				tmp_ogg.renameTo(new File(sTempGLToOGG));
			}
		}
	}
	
	/**
	 * Plays instance index of rawid, loading the sample first if needed. An index past the
	 * vector's end pads it: index 3 on a vector of size 1 adds -1 at slots 1 and 2, then the
	 * stream id at slot 3. An existing index stops its old stream and replaces its id.
	 */
	public static void playSound(int rawid, int index , float volume)
	{
		try{
			if(!m_bInit)return;
			 if(mSoundPoolIndexPlay !=null && mSoundPoolIndexPlay[rawid] !=null)
			 {
				 if(mSoundPoolIndexLoad[rawid] < 0)			 
					 loadSound(rawid,index);
				 if(mSoundPoolIndexLoad[rawid]>-1)
				 {	
					 if((index) >= mSoundPoolIndexPlay[rawid].size())
					 {
						 while(index > mSoundPoolIndexPlay[rawid].size())
						 {
							 // Pad with -1 placeholders
							 mSoundPoolIndexPlay[rawid].addElement(-1);
						 }
						 												           
						// Priority 0, loop 0 so the sample plays once, and rate 1.0.
						int i = mSoundPool.play(mSoundPoolIndexLoad[rawid], volume, volume, 0, 0, SP_SOUND_RATE);
						mSoundPoolIndexPlay[rawid].addElement(i);
					 }
					 else 
						 {
							stopSound(rawid, index);
							int i = mSoundPool.play(mSoundPoolIndexLoad[rawid], volume, volume, 0, 0, SP_SOUND_RATE);
						    mSoundPoolIndexPlay[rawid].setElementAt(i, index);
						}
				 }
			 }			 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void playSoundBig(int index, float volume)
	{
		try
		{
			if(mSounds != null)
			{
				// A player that was never built, was released after a failed load, or was stopped
				// is loaded or prepared again before starting.
				if(mSounds[index] == null || mSoundsStates[index] == STATE_STOPPED)
				{
					loadSoundBig(index);
				}
				
				// If loading failed, the state is END and nothing starts.
				if(mSoundsStates[index] == STATE_PREPARED || mSoundsStates[index] == STATE_STARTED || mSoundsStates[index] == STATE_PAUSED || mSoundsStates[index] == STATE_PLAYBACK_COMPLETED)
				{
					mSounds[index].setVolume(volume, volume);
					mSounds[index].start();
					mSoundsStates[index] = STATE_STARTED;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static  void setLoopBig(int rawid , boolean loop)
	{
		try
		{				
			if(mSounds != null && mSounds[rawid] != null)
			{
				// setLooping is let through in every tracked state except END, ERROR and
				// PREPARING.
				if(mSoundsStates[rawid] == STATE_IDLE || mSoundsStates[rawid] == STATE_INITIALIZED || mSoundsStates[rawid] == STATE_STOPPED || mSoundsStates[rawid] == STATE_PREPARED || mSoundsStates[rawid] == STATE_STARTED || mSoundsStates[rawid] == STATE_PAUSED || mSoundsStates[rawid] == STATE_PLAYBACK_COMPLETED)
				{
					mSounds[rawid].setLooping(loop);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void pauseSound(int rawid, int index)
	{
		try
		{		
			if(!m_bInit)return;
			 // These checks, repeated in resumeSound, stopSound, setVolume and setPitch, skip
			 // absent vectors, out-of-range indexes and slots holding -1 or 0.
			 if(mSoundPoolIndexPlay[rawid] != null 
				&& mSoundPoolIndexPlay[rawid].size()>0 
				&& index < mSoundPoolIndexPlay[rawid].size() 
				&& mSoundPoolIndexPlay[rawid].elementAt(index)>0) 
				{
				 mSoundPool.pause(mSoundPoolIndexPlay[rawid].elementAt(index));
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void pauseSoundBig(int rawid)
	{
		try
		{			
			if(mSounds[rawid] != null)
			{
				// An already PAUSED player is let through, since MediaPlayer accepts pause in that
				// state.
				if(mSoundsStates[rawid] == STATE_STARTED || mSoundsStates[rawid] == STATE_PAUSED)
				{
					mSounds[rawid].pause();
					mSoundsStates[rawid] = STATE_PAUSED;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void resumeSound(int rawid, int index)
	{
		try{
		if(!m_bInit)return;
		 if(mSoundPoolIndexPlay[rawid] != null 
				&& mSoundPoolIndexPlay[rawid].size()>0 
				&& index < mSoundPoolIndexPlay[rawid].size() 
				&& mSoundPoolIndexPlay[rawid].elementAt(index)>0)
				{
					mSoundPool.resume(mSoundPoolIndexPlay[rawid].elementAt(index));
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void resumeSoundBig(int index)
	{
		try
		{		
			// Resuming restarts through playSoundBig at full volume 1.0, so any lower volume set
			// earlier is lost.
			playSoundBig(index, 1.0f);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void stopSound(int rawid, int index)
	{
		
		try{
			if(!m_bInit)return;
			 if(mSoundPoolIndexPlay[rawid] != null 
				&& mSoundPoolIndexPlay[rawid].size()>0 
				&& index < mSoundPoolIndexPlay[rawid].size() 
				&& mSoundPoolIndexPlay[rawid].elementAt(index)>0)
				{
					mSoundPool.stop(mSoundPoolIndexPlay[rawid].elementAt(index));
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private static void stopSoundBig(int index)
	{
		try
		{		
			if(mSounds[index] != null)
			{
				if(mSoundsStates[index] == STATE_PREPARED || mSoundsStates[index] == STATE_STARTED || mSoundsStates[index] == STATE_PAUSED || mSoundsStates[index] == STATE_PLAYBACK_COMPLETED)
				{
					mSounds[index].stop();
					mSoundsStates[index] = STATE_STOPPED;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void unloadSound(int rawid, int index)
	{	
		try{		
			if(!m_bInit)return;
			if(mSoundPoolIndexLoad[rawid] > -1)				
			{					
				mSoundPool.unload( mSoundPoolIndexLoad[rawid]);					
				// -1 makes the next playSound load the sample again.
				mSoundPoolIndexLoad[rawid] = -1;				
			}
		}catch(Exception e)		{				
			e.printStackTrace();		
			}
	}
	
	private static void unloadSoundBig(int index)
	{
		try
		{		
			if(mSounds[index] != null)
			{
				mSounds[index].release();
				mSounds[index] = null;
				// END with a null player lets playSoundBig and loadSoundBig build a fresh one.
				mSoundsStates[index] = STATE_END;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void setVolume(int rawid, int index , float volume)
	{
		try{		
			if(!m_bInit)return;
			 if(mSoundPoolIndexPlay[rawid] != null 
				&& mSoundPoolIndexPlay[rawid].size()>0 
				&& index < mSoundPoolIndexPlay[rawid].size() 
				&& mSoundPoolIndexPlay[rawid].elementAt(index)>0)
				{
					mSoundPool.setVolume(mSoundPoolIndexPlay[rawid].elementAt(index), volume, volume);
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void setVolumeBig(int index, float volume)
	{
		try
		{			
			if(mSounds[index] != null)
			{
				mSounds[index].setVolume(volume, volume);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void resetSound(int index)
	{
		try
		{		
			if(mSounds[index] != null)
			{
				if(mSoundsStates[index] == STATE_PREPARED || mSoundsStates[index] == STATE_STARTED || mSoundsStates[index] == STATE_PAUSED || mSoundsStates[index] == STATE_PLAYBACK_COMPLETED)
				{
					// Rewinds to the start without changing the play state.
					mSounds[index].seekTo(0);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void setPitch(int rawid, int index, float pitch)
	{
		try
		{		
			if(!m_bInit)return;
			 if(mSoundPoolIndexPlay[rawid] != null 
				&& mSoundPoolIndexPlay[rawid].size()>0 
				&& index < mSoundPoolIndexPlay[rawid].size() 
				&& mSoundPoolIndexPlay[rawid].elementAt(index)>0)
				{
					 mSoundPool.setRate(mSoundPoolIndexPlay[rawid].elementAt(index), pitch);
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void stopAllSounds()
	{
		 // -1 matches no index, so every sound is stopped.
		 stopAllPool(-1);
		 stopAllBig(-1);
	}
	
	private static void stopAllPool(int exceptIndex)
	{
		if(!m_bInit)return;
		 for (int i = 0; i < mTotalSounds; i++)
		  { 
			   if(i != exceptIndex)
			   {
			    	if(mSoundPoolIndexLoad != null
			    		&& mSoundPoolIndexLoad[i] > -1 
			    		&& mSoundPoolIndexPlay !=null 
			    		&& mSoundPoolIndexPlay[i] != null)
			    	{
			    		final int size = mSoundPoolIndexPlay[i].size();
			    		for(int j=0;j<size;j++)
			    				stopSound(i, j);
			    	}
			   }
		  }
	}
	
	private static void stopAllBig(int exceptIndex)
	{
		if(mSounds != null)
		{
			for (int i = 0; i < mTotalSounds; i++)
			{
				if(i != exceptIndex)
				{
					// stopSoundBig checks the state again and stops only PREPARED, STARTED, PAUSED
					// or PLAYBACK_COMPLETED players.
					if(mSoundsStates[i] != STATE_IDLE && mSoundsStates[i] != STATE_STOPPED)
					{
						stopSoundBig(i);
					}
				}
			}
		}
	}
	
	/**
	 * Stops everything, then unloads each sample while the pool is still alive, then releases the
	 * pool. Afterwards m_bInit is false and pool calls do nothing until initSoundPoolArray runs.
	 */
	public static void destroySoundPool()
	{
		stopAllSounds();
		if(mSoundPool!= null){
		releaseSoundPool();
		mSoundPool.release();
		mSoundPool = null;
		}
		m_bInit = false;
	}
	
	static void releaseSoundPool()
	{
	  for (int i = 0; i < mTotalSounds; i++)
	  {
		    if(mSoundPoolIndexLoad[i] > -1)
		     {
			 unloadSound(i, 0);
		     }
	  }
	 for (int i = 0; i < mTotalSounds; i++){  
		mSoundPoolIndexPlay[i].clear();
		mSoundPoolIndexPlay[i] = null;
		}
	}
	
	static void initSoundPoolArray() 
	{
		// Creates a fresh pool and resets every slot to -1, so each sample reloads on its next
		// playSound; the arrays must already be sized by init.
		mSoundPool = new SoundPool(SP_MAX_STEAMS, SP_STEAM_TYPE, SP_SOUND_QUALITY);
		for(int i =0; i<mTotalSounds;i++)
		{
			mSoundPoolIndexLoad[i] = -1;
			mSoundPoolIndexPlay[i] = new Vector<Integer>();
		}
		m_bInit = true;
	}

	/**
	 * Starts the video activity for a file under SOUND_DIR and remembers the path for ResumeMovie.
	 */
	public static void loadMovie(String movie_name) // Starts the video activity
    {     	
     	try 
     	{      		
     		VideoLogoPlaying = true;     		
            String sVideo = SOUND_DIR + movie_name;
            
            Intent tostart = new Intent(Asphalt5.mThis,MyVideoView.class);
            str_LastVideo = sVideo;
            tostart.putExtra("video_name",sVideo);
            tostart.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Asphalt5.mThis.startActivity(tostart);
        } 
     	catch (Exception ex) 
     	{
     		System.out.println("GLMediaPlayer****************Player ERROR");
     		ex.printStackTrace();
     	} 
    }
	
	public static void ResumeMovie() // Restarts the video activity with the last video
    {     	
     	try 
     	{      		
     		// Uses str_LastVideo, so loadMovie must have run first.
     		IntMyVideo = new Intent(Asphalt5.mThis,MyVideoView.class);
            IntMyVideo.putExtra("video_name",str_LastVideo);
            IntMyVideo.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Asphalt5.mThis.startActivity(IntMyVideo);
        } 
     	catch (Exception ex) 
     	{
     		ex.printStackTrace();
     	} 
    }
	
	private static boolean isMediaPlaying(int index)
	{
		// Asks the player itself, and counts null or errored slots as not playing.
		return mSounds[index] != null && mSoundsStates[index] != STATE_ERROR ? mSounds[index].isPlaying() : false;
	}
	
	/**
	 * These are static so the finally block in loadSoundBig can rename the .ogg file back after
	 * the try built these paths.
	 */
	static File tmp_ogg , tmp_glSnd;
}
