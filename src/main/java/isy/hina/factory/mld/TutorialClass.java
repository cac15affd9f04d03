/*
 * Overlays a tutorial dialogue on a scene: a black layer with the given alpha, a window sprite at
 * the bottom, a face sprite above the window's right edge, and the text inside the window.
 * set(fName) attaches these and loads lines from assets "tuto/<fName>.csv". It counts the lines
 * first to size talks, then fills the array. myTouchEvent moves one line forward per touch-down.
 * On the touch-down after the last line it detaches everything and returns true, which tells the
 * caller the tutorial ended.
 */
package isy.hina.factory.mld;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class TutorialClass {

	private MultiSceneActivity ma;
	private KeyListenScene sc;
	private GameData gd;
	private PlayerData pd;

	private String[] talks;

	private Rectangle black;

	private Sprite window;
	private Sprite face;

	private int maxtext = 0;
	private int progress;

	private Text text;

	private MySoundPool msp;

	public TutorialClass(MultiSceneActivity ma, KeyListenScene sc,
			GameData gd, PlayerData pd, float alpha, MySoundPool msp) {
		this.ma = ma;
		this.sc = sc;
		this.gd = gd;
		this.pd = pd;
		this.msp = msp;

		progress = 0;

		black = new Rectangle(0, 0, 480.0f, 800.0f,
				this.ma.getVertexBufferObjectManager());
		black.setColor(0.0f, 0.0f, 0.0f);
		// The overlay's opacity comes from the constructor, so the caller chooses how much of the
		// scene shows through.
		black.setAlpha(alpha);

		window = SPC.getCommonsp("window", this.ma);
		window.setPosition(0, 800.0f - window.getHeight());

		face = SPC.getCommonsp("nitoriface", this.ma);
		// The face is right-aligned, with its bottom edge resting on the window's top.
		face.setPosition(480.0f - face.getWidth(), window.getY()
				- face.getHeight());

		// The text is built once and reused; set and myTouchEvent only change its string.
		text = sc.getTEXT_L(gd.font_26, 200);
		text.setColor(0.0f, 0.0f, 0.0f);
		text.setPosition(window.getX() + 16.0f, window.getY() + 18.0f);
	}

	public boolean myTouchEvent(TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown()) {
			if (progress >= maxtext - 1) {
				sc.detachChild(black);
				sc.detachChild(window);
				sc.detachChild(text);
				sc.detachChild(face);
				return true;
			} else {
				msp.play(1);
				progress++;
				sc.LOGd("pr:" + progress + " max:" + maxtext);
				text.setText(talks[progress]);
			}
		}
		return false;
	}

	/**
	 * Counts the lines in the asset file; if opening or reading fails, the count so far is
	 * returned, which is 0 when the file can't be opened.
	 */
	public int readCSVsLines(MultiSceneActivity ma, String fName) {
		int maxline = 0;
		AssetManager as = ma.getResources().getAssets();

		try {
			InputStream is;

			BufferedReader br;
			is = as.open("tuto/" + fName + ".csv");
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			while (br.readLine() != null) {
				maxline++;
			}

			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return maxline;
	}

	public void readTutoCSV(MultiSceneActivity ma, String fName) {
		// talks is sized from maxtext, so readCSVsLines must run first, as set does.
		talks = new String[maxtext];

		AssetManager as = ma.getResources().getAssets();

		InputStream is = null;

		BufferedReader br;

		int i = 0;

		try {
			is = as.open("tuto/" + fName + ".csv");
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String line = "";

			while ((line = br.readLine()) != null) {

				// Only the text before the first comma is kept as the spoken line, with "@n"
				// turned into a newline.
				StringTokenizer st = new StringTokenizer(line, ",");
				talks[i] = st.nextToken();
				talks[i] = talks[i].replaceAll("@n", "\n");
				i++;
			}

			br.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed again whatever happened, and any exception from this close is
			// ignored.
			try { is.close(); } catch (Exception e) {}
		}

	}

	/**
	 * Attaches the layers in the order black, window, face, text, so the text draws over the
	 * window. It then resets progress and reloads talks from the file.
	 */
	public void set(String fName) {
		sc.attachChild(black);
		sc.attachChild(window);
		sc.attachChild(face);
		sc.attachChild(text);
		progress = 0;
		maxtext = 0;
		talks = null;

		maxtext = readCSVsLines(ma, fName);
		readTutoCSV(ma, fName);
		text.setText(talks[0]);
	}

}
