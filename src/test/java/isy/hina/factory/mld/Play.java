package isy.hina.factory.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game under Robolectric as a player would, and is the driver the job tests use.
 * Start command (see README):
 *   mvn -q test -Dtest=Play -Dsave="decentEnd=false prog_op=0" -Dsteps="wait 1; tap 240 540; type Reimu"
 * Steps, separated by ";": wait SECONDS, tap X Y (camera coordinates, 480x800), type TEXT (into
 * the open input dialog, then OK), cancel (the open input dialog), back, restart (a new start on
 * the same save). After the start and each step it prints the running scene and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	/**
	 * Set by start() and replaced on each restart(); null until the first start.
	 */
	public MainActivity activity;

	/** Writes saved values before a start: "key=value ..."; true/false, whole and decimal numbers
	 * are stored as boolean, int and float, anything else as a string. */
	public void save(String assignments) {
		// The game reads its save only when it starts, so call this before start() or restart().
		SharedPreferences.Editor editor = saved().edit();
		// Words are split on whitespace, so a value cannot hold a space. Blank input gives one
		// empty word, which is skipped. Every word needs an '='.
		for (String assignment : assignments.trim().split("\\s+")) {
			if (assignment.isEmpty()) continue;
			String key = assignment.substring(0, assignment.indexOf('='));
			String value = assignment.substring(assignment.indexOf('=') + 1);
			// Tested in this order: "2" becomes an int, "1.5" and "-.5" become floats, and "1."
			// stays a string. The stored type must match the getter that reads it;
			// SharedPreferences throws ClassCastException otherwise.
			if (value.equals("true") || value.equals("false")) editor.putBoolean(key, Boolean.parseBoolean(value));
			else if (value.matches("-?\\d+")) editor.putInt(key, Integer.parseInt(value));
			else if (value.matches("-?\\d*\\.\\d+")) editor.putFloat(key, Float.parseFloat(value));
			else editor.putString(key, value);
		}
		// commit() writes before it returns, so the save is complete when start() runs.
		editor.commit();
	}

	/** The game's save. */
	public SharedPreferences saved() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("shared_preference_1.0", 0);
	}

	/** Launches MainActivity as a new process would (no singletons left from before). */
	public MainActivity start() {
		// These static instances outlive an activity. Clearing them makes the next start build
		// them again, as a new process would.
		clearSingleton(SPUtil.class);
		clearSingleton(ResourceUtil.class);
		((Map<?, ?>) staticField(FileProvider.class, "sCache")).clear(); // it keeps the last test's folders
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work the launch posted to the main looper.
		waitFor(0.1);
		return activity;
	}

	/** The process ends without onDestroy (as when the system kills it) and the game starts again. */
	public MainActivity restart() {
		// The old activity only gets onPause; it is never stopped or destroyed before the new one
		// starts on the same save.
		activity.onPause();
		return start();
	}

	public void waitFor(double seconds) {
		// Moves the paused main looper's clock on and runs everything due by then. Milliseconds
		// are truncated: 0.35 s gives 350 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	public void tap(float x, float y) {
		View view = activity.findViewById(R.id.renderview);
		// Scales camera coordinates to view pixels: on a 960x1600 view, tap(240, 400) lands at
		// (480, 800).
		float vx = x * view.getWidth() / 480f, vy = y * view.getHeight() / 800f;
		long time = SystemClock.uptimeMillis();
		// Both events share the down time, making one gesture. The clock moves 50 ms between them
		// so the game sees a real press.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, vx, vy, 0));
		waitFor(0.05);
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, vx, vy, 0));
		waitFor(0.05);
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none; type() and cancel() then fail on the missing dialog.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public void type(String text) {
		AlertDialog dialog = (AlertDialog) dialog();
		// The text is set directly, without key events, and then OK is pressed.
		findEditText(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(0.05);
	}

	public void cancel() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(0.05);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(0.05);
	}

	public KeyListenScene scene() {
		// The first entry is taken as the running scene.
		return activity.getSceneArray().get(0);
	}

	/** The texts of the visible Text entities attached under the running scene. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collectTexts(scene(), texts);
		return texts;
	}

	public boolean shows(String part) {
		// Substring match: a part of any one visible text is enough.
		for (String text : texts()) if (text.contains(part)) return true;
		return false;
	}

	/** The image that a share intent hands on, read as the receiving app reads it. */
	public Bitmap sharedImage(Intent share) throws Exception {
		// Checks what a receiving app needs: a PNG type, a read grant and a content URI.
		assertEquals("image/png", share.getType());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Reads a field of the game's object, e.g. a scene's phase. */
	public static Object field(Object owner, String name) {
		try {
			// getDeclaredField sees only the object's own class. An inherited field ends in
			// IllegalStateException.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public String describe() {
		return scene().getClass().getSimpleName() + " " + texts();
	}

	public void run(String steps) {
		System.out.println(describe());
		for (String step : steps.split(";")) {
			// Splits only at the first run of whitespace, so "type" keeps the spaces inside its
			// text. A bare "type" types an empty name.
			String[] w = step.trim().split("\\s+", 2);
			switch (w[0]) {
			case "wait": waitFor(Double.parseDouble(w[1])); break;
			case "tap": String[] xy = w[1].split("\\s+"); tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
			case "type": type(w.length > 1 ? w[1] : ""); break;
			case "cancel": cancel(); break;
			case "back": back(); break;
			case "restart": restart(); break;
			// An empty step, for example after a trailing ";" or from no steps at all, is skipped
			// and prints nothing.
			case "": continue;
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
			System.out.println("> " + step.trim() + "\n" + describe() + (activity.isFinishing() ? " (finished)" : ""));
		}
	}

	@Test
	public void play() {
		// With no save or steps property, this starts on an empty save and prints the first scene.
		save(System.getProperty("save", ""));
		start();
		run(System.getProperty("steps", ""));
	}

	private static void collectTexts(IEntity entity, List<String> texts) {
		// Every child is assumed to be an Entity.
		Entity e = (Entity) entity;
		// An invisible entity hides its whole subtree, so its children are not walked.
		if (!e.isVisible()) return;
		if (e instanceof Text && ((Text) e).getText().length() > 0) texts.add(((Text) e).getText().toString());
		for (int i = 0; i < e.getChildCount(); i++) collectTexts(e.getChildByIndex(i), texts);
	}

	public static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		// Depth first; the first EditText found wins.
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEditText(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static void clearSingleton(Class<?> type) {
		try {
			// The class must hold its instance in a static field named "instance".
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object staticField(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
