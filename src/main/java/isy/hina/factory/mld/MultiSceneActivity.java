package isy.hina.factory.mld;

import java.util.ArrayList;

import org.andengine.ui.activity.SimpleLayoutGameActivity;

/**
 * Base activity of the game: holds the game and player data, the list of running scenes and the
 * texture cache, and declares the ad and clipboard calls that MainActivity implements.
 */
public abstract class MultiSceneActivity extends SimpleLayoutGameActivity {

	public GameData gd;
	public PlayerData pd;

	/**
	 * getSceneArray hands out this list itself, so changes made by callers land here directly.
	 */
	private ArrayList<KeyListenScene> sceneArray = new ArrayList<KeyListenScene>();

	@Override
	protected void onCreateResources() {
	}

	/**
	 * Looked up on every call rather than held in a field. After onPause a different instance
	 * comes back, so callers should not keep one across a pause.
	 */
	public ResourceUtil getResourceUtil() {
		return ResourceUtil.getInstance(this);
	}

	public ArrayList<KeyListenScene> getSceneArray() {
		return sceneArray;
	}

	public abstract void appendScene(KeyListenScene scene);

	public abstract void backToInitial();

	public abstract void refreshRunningScene(KeyListenScene scene);

	public abstract void ADmanager(int ad);

	public abstract void Ad_call();

	public abstract void Ad_stop();

	public abstract void GFad_call();

	public abstract void GFad_stop();

	public abstract void GoogleIntad_call();

	public abstract void intAd_call();

	public abstract void Wall_call();

	public abstract void copyToClipboard(String text);

	public abstract void copyToClipboardUnder11(String text);
}
