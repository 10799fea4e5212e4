/*
 * Loads short sounds into a SoundPool under indices the caller chooses, then plays them at the
 * music stream's current volume. initSounds must run first, because it creates the pool, index map
 * and audio manager that every other method uses.
 */
package eu.jalberio.sc2bo.utilities;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.HashMap;
import java.util.Vector;

public class SoundManager {

    private SoundPool mSoundPool; 
    private HashMap<Integer, Integer> mSoundPoolMap; 
    private AudioManager  mAudioManager;
    private Context mContext;
    private Vector<Integer> mAvailibleSounds = new Vector<Integer>();

    private Vector<Integer> mKillSoundQueue = new Vector<Integer>(); 
    private Handler mHandler = new Handler();

    public void initSounds(Context theContext) { 
            mContext = theContext;
            // Up to 20 sounds may play at once on the music stream.
            mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
            mSoundPoolMap = new HashMap<Integer, Integer>(); 
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
    }

    public void addSound(int Index,int SoundID)
    {
            mAvailibleSounds.add(Index);
            mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }
    
    public void addSoundFromAssets(int index, String fileName) {
        
        try {
                // The index is recorded before openFd, so a failed open leaves it in
                // mAvailibleSounds with no map entry.
                mAvailibleSounds.add(index);
                AssetFileDescriptor  adf =  mContext.getAssets().openFd(fileName);
                mSoundPoolMap.put(index, mSoundPool.load(adf,1));
                adf.close();
                
            
        } catch(final Exception e) {
            
        }
         
        
    }

    public void playSound(int index) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
        // Scales the volume to a 0..1 ratio; for example, level 6 of a maximum of 15 gives 0.4 for
        // both channels.
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
        // An index that was never loaded gives null here, and unboxing that null throws a
        // NullPointerException.
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
    }


        
}
