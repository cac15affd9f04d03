/*
 * Hosts the game: it sets up a 480x800 portrait AndEngine engine, builds the ad views and restores
 * saved player data, then picks the first scene from saved flags. ADmanager records which of two
 * ad groups (icon cells or banner) is wanted in onAsta, onGF and notChange, and the call and stop
 * methods read those flags to show or hide each group on the UI thread. The ad objects, the icon
 * loader, the wall intent and the banner views are all created in onCreateScene, so the methods
 * that use them depend on it having run. Lifecycle callbacks pause and resume music on the newest
 * scene and save a clean-exit flag on destroy.
 */
package isy.hina.factory.mld;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.telteza.sdk.Bead;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;
import jp.maru.mrd.astawall.MrdAstaWallActivity;

import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;

public class MainActivity extends MultiSceneActivity {
	/**
	 * Logical resolution of the camera; RatioResolutionPolicy keeps the 480:800 aspect when
	 * scaling to the screen.
	 */
	private int CAMERA_WIDTH  = 480;
	private int CAMERA_HEIGHT = 800;

	private Bead bead = null;

	/**
	 * Stays false until onCreateScene has appended a scene, so dispatchKeyEvent does not forward
	 * Back to an empty scene list.
	 */
	private boolean backOK = false;
	//アスタ gf(グーグル)
	boolean onAsta, onGF;
	/**
	 * Set by ADmanager when the requested group is already the shown one, so the call methods skip
	 * restarting it.
	 */
	boolean notChange;//直前と同じとき

	/**
	 * Example: ad=0 twice in a row; the second call sets notChange true, so Ad_call does nothing,
	 * Ad_stop skips because onAsta is true, and GFad_stop hides the banner again. Any ad other
	 * than 0 or 1 clears both flags, so both stop methods hide their group.
	 */
	@Override
	public void ADmanager(int ad){
		//ad:0 onAsta
		//ad:1 onGF
		//ad:else all dismiss

		if(ad==0){//onAsta
			if(onAsta) notChange=true;
			else notChange=false;
			onAsta=true;
			onGF=false;
		}else if(ad==1){
			if(onGF) notChange=true;
			else notChange=false;
			onAsta=false;
			onGF=true;
		}else{
			onAsta=false;
			onGF=false;
			notChange=false;
		}

		// All four are called every time; each checks the flags itself, and the call and stop for
		// one group never both act.
		Ad_call();
		GFad_call();
		Ad_stop();
		GFad_stop();
	}

	@Override
	public void Ad_call(){
		// Visibility is changed inside runOnUiThread because views may only be touched there; the
		// loader null check covers calls made before onCreateScene's setup runnable has run.
		if(onAsta && !notChange) runOnUiThread(new Runnable(){
			public void run(){
				if(myIconLoader!=null){
					myIconLoader.startLoading();
					findViewById(R.id.myCell1).setVisibility(View.VISIBLE);
					findViewById(R.id.myCell2).setVisibility(View.VISIBLE);
					findViewById(R.id.myCell3).setVisibility(View.VISIBLE);
					findViewById(R.id.myCell4).setVisibility(View.VISIBLE);
					findViewById(R.id.myCell5).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void Ad_stop(){
		// Hiding depends only on onAsta, not on notChange, so every dismiss hides the cells again.
		if(!onAsta) runOnUiThread(new Runnable(){
			public void run(){
				if(myIconLoader!=null){
					myIconLoader.stopLoading();
					findViewById(R.id.myCell1).setVisibility(View.GONE);
					findViewById(R.id.myCell2).setVisibility(View.GONE);
					findViewById(R.id.myCell3).setVisibility(View.GONE);
					findViewById(R.id.myCell4).setVisibility(View.GONE);
					findViewById(R.id.myCell5).setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Created in onCreateScene's UI-thread runnable; GFad_call and GFad_stop use them directly, so
	 * they need that runnable to have run first.
	 */
	AdView adv;
	LinearLayout lad;
	@Override
	public void GFad_call(){
		if(onGF && !notChange) runOnUiThread(new Runnable(){
			public void run(){
				adv.setVisibility(View.VISIBLE);
				lad.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void GFad_stop(){
		if(!onGF) runOnUiThread(new Runnable(){
			public void run(){
				adv.setVisibility(View.GONE);
				lad.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * One request object is built once and reused for the banner and every interstitial load.
	 */
	AdRequest adRequest;
	private InterstitialAd interstitial;

	@Override
	public void GoogleIntad_call(){
		runOnUiThread(new Runnable(){
			public void run(){
				// intadc counts requests and is saved after each call. Example: from 0, the first
				// two calls only log; on the third, a loaded ad is shown and the count resets to
				// 0. If no ad is loaded yet, the count keeps rising and the next call that finds
				// one loaded shows it.
				pd.intadc++;
				// A new load is requested only while no ad is ready, so a loaded ad waits for the
				// third request instead of being replaced.
				if(!interstitial.isLoaded()) interstitial.loadAd(adRequest);
				if(interstitial.isLoaded()&&pd.intadc>=3){
					interstitial.show();
					pd.intadc=0;
				}else Log.d("ar", pd.intadc+" isl:"+interstitial.isLoaded());
				SPUtil.getInstance(MainActivity.this).save_intadc(pd);
			}
		});

	}

	@Override
	public void intAd_call(){
		runOnUiThread(new Runnable(){
			public void run(){
				bead.showAd(MainActivity.this);
			}
		});
	}


	IconLoader<Integer> myIconLoader;
	Intent intent;
	@Override
	public void Wall_call(){
		// The wall activity receives its media code as the "id" extra; intent is built in
		// onCreateScene, so this needs that to have run.
		intent.putExtra("id", "YOUR_ASTA_WALL_MEDIA_CODE");
		startActivity(intent);
	}

	@Override
	public void onGameCreated() {
		super.onGameCreated();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		final Camera camera = new Camera(0, 0,CAMERA_WIDTH, CAMERA_HEIGHT);

		// The first argument requests fullscreen; orientation is locked to portrait.
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
		engineOptions.getRenderOptions().setDithering(true);//レンダーオプション
		engineOptions.getAudioOptions().setNeedsMusic(true); //MusicSupport
		engineOptions.getAudioOptions().setNeedsSound(true);//SoundSupport

		return engineOptions;
	}
	@Override
	protected Scene onCreateScene() {
		// Ad setup happens once and is posted to the UI thread, so it can finish after this method
		// returns; until then the ad fields may still be null.
		if(myIconLoader==null) runOnUiThread(new Runnable(){
			public void run(){
				myIconLoader = new IconLoader<Integer>("YOUR_ASTA_ICON_MEDIA_CODE", MainActivity.this);
				IconCell myCell=(IconCell)findViewById(R.id.myCell1);
				myCell.setTitleColor(Color.WHITE);
				myCell.addToIconLoader(myIconLoader);

				myCell=(IconCell)findViewById(R.id.myCell2);
				myCell.setTitleColor(Color.WHITE);
				myCell.addToIconLoader(myIconLoader);

				myCell=(IconCell)findViewById(R.id.myCell3);
				myCell.setTitleColor(Color.WHITE);
				myCell.addToIconLoader(myIconLoader);

				myCell=(IconCell)findViewById(R.id.myCell4);
				myCell.setTitleColor(Color.WHITE);
				myCell.addToIconLoader(myIconLoader);

				myCell=(IconCell)findViewById(R.id.myCell5);
				myCell.setTitleColor(Color.WHITE);
				myCell.addToIconLoader(myIconLoader);

				myIconLoader.setRefreshInterval(25);
				bead = Bead.createOptionalInstance("YOUR_BEAD_SID",12,Bead.ContentsOrientation.Landscape);
				bead.requestAd(MainActivity.this);

				adv = new AdView(MainActivity.this);
				adv.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
				adv.setAdSize(AdSize.BANNER);

				lad = (LinearLayout)findViewById(R.id.layout_ad);
				lad.addView(adv);

				adRequest = new AdRequest.Builder().build();
				adv.loadAd(adRequest);
				// The banner is loaded right away but kept hidden until GFad_call shows it.
				adv.setVisibility(View.GONE);
				lad.setVisibility(View.GONE);

				interstitial = new InterstitialAd(MainActivity.this);
				interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
				// Preloading means the first GoogleIntad_call can already find an ad ready.
				interstitial.loadAd(adRequest);

			}
		});
		intent = new Intent(this,MrdAstaWallActivity.class);

		// Starting with no group shown makes the first ADmanager call count as a change.
		onAsta=false;onGF=false;notChange=false;

		SoundFactory.setAssetBasePath("sfx/");
		MusicFactory.setAssetBasePath("mfx/");

	    gd = new GameData(this);//gamedata
	    pd = new PlayerData(gd);//playerdata
	    // Saved data is loaded first so the resets and repairs below override it.
	    SPUtil.getInstance(this).load_all(pd,gd);//セーブデータから読み込み

		// Event flags are cleared on every start rather than restored from the save.
		pd.eventNitoriVs  = false;
		pd.eventNitoriBeat= false;
		pd.eventLastVs    = false;
		pd.eventLastBeat  = false;

		// A negative material count is repaired: with progress above 20 it becomes
		// Integer.MAX_VALUE-1 (2147483646), otherwise 0.
		if(pd.material<0){
			if(pd.progress>20) pd.material=Integer.MAX_VALUE-1;
			else pd.material=0;
		}


		// Checks run in order: result screen, interrupted battle, clean exit, opening progress 0
		// or 1, then lastBase 0 to 4; any other lastBase leads to KujiScene.
		KeyListenScene nextscene;
	    if(pd.onResult) nextscene = new ResultScene(this);
	    else if(pd.onBattle){
	    	// An interrupted battle clears its flags and sets each linked team member (slot not
	    	// -1) to 1 HP, then saves at once so that state persists.
	    	pd.onBattle=false;
			pd.isPseudoBattle = false;
			pd.isEventQuest=false;
			//中断したバトルのメンバーのHPを1にする
			for(int j=0;j<4;j++) if(pd.TeamLink[j]!=-1)
				pd.hd[pd.TeamLink[j]].hp=1;
			SPUtil.getInstance(this).save_all(pd,gd);
			nextscene = new TitleScene(this);
	    }
	    else if(pd.decentEnd) nextscene = new TitleScene(this);//バックで戻された場合ロードはタイトルに
	    else if(pd.prog_op==0) nextscene = new NameEntryScene(this);
	    else if(pd.prog_op==1) nextscene = new OpeningScene(this);
	    else if(pd.lastBase==0) nextscene = new QuestScene(this);
	    else if(pd.lastBase==1) nextscene = new MemberScene(this);
	    else if(pd.lastBase==2) nextscene = new CreateScene(this);
	    else if(pd.lastBase==3) nextscene = new FusionScene(this);
	    else if(pd.lastBase==4) nextscene = new EtcScene(this);
	    else nextscene = new KujiScene(this);

	    // The scene is appended before backOK is set, so Back always finds index 0.
	    this.appendScene(nextscene);
		backOK=true;
	    return nextscene;
	}


	/**
	 * The ClipData path needs API 11; copyToClipboardUnder11 uses the older text ClipboardManager.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void copyToClipboard(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData.Item item = new ClipData.Item(text);
				clipboard.setPrimaryClip(new ClipData("data", new String[]{"text/plain"},item));
			}
		});
	}

	@Override
	public void copyToClipboardUnder11(final String text) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.renderview;
	}

	@Override
	public void appendScene(KeyListenScene newscene)
	{
		// Index 0 of this list receives Back, while the last entry gets music pause and resume.
		this.getSceneArray().add(newscene);
	}

	@Override
	public void refreshRunningScene(KeyListenScene newscene){
	}

	@Override
	public void backToInitial(){
		this.getSceneArray().clear();
	}




	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	  boolean ret = false;
	    if(event.getAction()==KeyEvent.ACTION_DOWN) {
	      switch(event.getKeyCode()){
	        case KeyEvent.KEYCODE_BACK:

	          if(backOK)
	          {
	        	  // Back always goes to the first scene in the list, not the newest. Returning
	        	  // true consumes it; other keys return false without reaching super.
	        	  getSceneArray().get(0).dispatchKeyEvent(event);
	        	  ret=true;
	          }
	          break;
	        default:
	          break;
	      }
	    }
	    return ret;
	}


	@Override
	protected void onResume(){
		super.onResume();
		System.gc();

		// An empty list makes get(size-1) throw, which the catch prints.
		try{
			if(this.getSceneArray() != null)
    			if(getSceneArray().get(getSceneArray().size()-1)!=null)
    				getSceneArray().get(getSceneArray().size()-1).restartMusic();
    	}catch(Exception e){
			e.printStackTrace();
    	}
	}

	@Override
	public synchronized void onResumeGame(){
		// super is called only when the engine exists.
		if (this.mEngine != null) super.onResumeGame();
	}
	@Override
	public void onPause(){//戻る時とsleep時

		super.onPause();

		try{
			// Textures are reset before the newest scene's music is paused.
			this.getResourceUtil().resetAllTexturePause();
			if(this.getSceneArray() != null)
	    		if(getSceneArray().get(getSceneArray().size()-1)!=null)
	    			getSceneArray().get(getSceneArray().size()-1).stopMusic();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Marking a clean exit makes the next launch open TitleScene unless a result or battle
		// flag is set.
		pd.decentEnd = true;
		SPUtil.getInstance(this).save_transition(pd);

		bead.endAd();
		adv.destroy();

		// The process exits only once the game has loaded.
		if (this.isGameLoaded()){
			System.exit(0);
		}
	 }
}
