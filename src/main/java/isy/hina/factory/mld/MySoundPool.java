/*
 * Wraps an Android SoundPool holding a fixed number of effects from the sfx asset folder, played
 * at the player's effect volume.
 */
package isy.hina.factory.mld;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class MySoundPool {
	private SoundPool sp;
	private int soundnum;
	public AssetFileDescriptor[] afd;
	private PlayerData pd;
	public MySoundPool(int n,PlayerData _pd){
		soundnum=n;
		sp=new SoundPool(soundnum,AudioManager.STREAM_MUSIC,0);
		afd=new AssetFileDescriptor[soundnum];
		pd=_pd;
	}
	public void load(MultiSceneActivity ma,String[] str){
		AssetManager am = ma.getResources().getAssets();
		for(int i=0;i<soundnum;i++){
			try {
				afd[i]=am.openFd("sfx/"+str[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for(int i=0;i<soundnum;i++){
			sp.load(afd[i],1);  //最後の数字は優先度（よくわからない）
			// The pool keeps its own copy of the descriptor, so this one is closed.
			try { afd[i].close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	/**
	 * i is the ID SoundPool gave when loading, counted from 1 in load order, so play(1) is the
	 * first file listed; both channels use pd.vol_se, without looping, at normal rate.
	 */
	public void play(int i){
		sp.play(i,pd.vol_se,pd.vol_se,0,0,1.0f);
	}
	public void release(){
		// Unloads IDs 1 to soundnum, the range load produced, before releasing the pool.
		for(int i=0;i<soundnum;i++){
			sp.unload(i+1);  //unloadが解放と思われる
		}
		sp.release();
	}
}
