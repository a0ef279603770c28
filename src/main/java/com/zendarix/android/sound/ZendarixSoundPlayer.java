/*
 * Static sound registry over one SoundPool. init must run before load or play, because both use
 * the pool and the asset manager it stores. load maps a caller key to the pool's sound id for an
 * asset file, and play looks up that key and starts the sound at full volume.
 */
package com.zendarix.android.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class ZendarixSoundPlayer {
    
    private static HashMap<String, Integer> sounds = new HashMap<String, Integer>();

    private static SoundPool soundpool;
    
    private static AssetManager assets;

    public static void init(AssetManager assets, int maxstreams) {
        
        ZendarixSoundPlayer.assets = assets;
        
        // maxstreams caps how many sounds can play at once.
        soundpool = new SoundPool(maxstreams, AudioManager.STREAM_MUSIC, 0);
    }

    public static boolean load(String key, String filename) {
        
        Log.d("ZendarixSoundPlayer", "load() " + key + " " + filename + " soundpool = " + soundpool + " assets = " + assets);
        
        int soundid;
        AssetFileDescriptor fd = null;
        try {
            // openFd needs the asset stored uncompressed in the package; otherwise it throws and
            // load returns false.
            fd = assets.openFd(filename);
            // SoundPool decodes asynchronously, so a play right after load may not sound yet.
            soundid = soundpool.load(fd, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Loading again under the same key replaces the earlier id.
        sounds.put(key, new Integer(soundid));
        
        return true;
    }
    
    public static void play(String key) {
        // Unknown keys are ignored without an error.
        if (sounds.containsKey(key)) {
            int soundid = sounds.get(key).intValue();
            
            // Plays at left and right volume 1, priority 0, with no loop and normal rate 1.
            soundpool.play(soundid, 1, 1, 0, 0, 1);
        }
    }
}
