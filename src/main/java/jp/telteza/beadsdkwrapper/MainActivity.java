/*
 * Demo activity that wires two ad instances, an exit type and an optional type, to on-screen
 * buttons. Each instance requests its ad in onCreate, a button click shows it, and a cancel click
 * resets k to 0. onDestroy ends and drops every instance that is still set. Orientation changes
 * only pop a toast naming the new orientation.
 */
package jp.telteza.beadsdkwrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.Timer;

import jp.telteza.sdk.Bead;

@SuppressLint("ShowToast")
public class MainActivity extends Activity {
	private Bead mBead480 = null;
	private Bead mBeadIcon = null;
	private Bead mBead300 = null;

	boolean adShown = true;

	int k = 0;
	Timer myTimer = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Any orientation other than landscape or portrait shows no toast.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(MainActivity.this, "landscape", Toast.LENGTH_SHORT).show();
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(MainActivity.this, "portrait", Toast.LENGTH_SHORT).show();
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Create new Beads ad instance
		mBead480 = Bead.createExitInstance("YOUR_BEAD_SID_EXIT");
		// Request an ad
		mBead480.requestAd(MainActivity.this);

		// Showing happens only on click, so the ad requested above has time to load first.
		findViewById(R.id.button480x480).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Show ad
				mBead480.showAd(MainActivity.this);
				
			}
		});

		// Cancelling either ad view puts k back to 0.
		mBead480.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				k = 0;
			}
		});
		
        // Create new Beads ad instance 2
		mBead300 = Bead.createOptionalInstance("YOUR_BEAD_SID_OPTIONAL", 1);
		mBead300.requestAd(MainActivity.this);

		mBead300.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				k = 0;
			}
		});
		
		findViewById(R.id.button300x250).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Show ad instance 2
				mBead300.showAd(MainActivity.this);
			}
		});
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must release Beads ad view
		if(mBead480 != null){
			mBead480.endAd();
			mBead480 = null;
		}
		if(mBead300 != null){
			mBead300.endAd();
			mBead300 = null;
		}
        if(mBeadIcon != null){
			mBeadIcon.endAd();
			mBeadIcon = null;
		}
	}
}
