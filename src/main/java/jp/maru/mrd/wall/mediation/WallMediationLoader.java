/*
 * Fetches a weighted list of wall-ad providers for one media code from the settings server on a
 * background thread, then on request picks one provider at random in proportion to its weight and
 * opens its wall. startLoading must be called first and acts only once: it marks the loader
 * started, spawns a retrying download that parses each line into a WallEntry, and hands the list
 * and weight total to showWall through synchronized didFinishedStartTask. Until that hand-off the
 * total stays 0, so showWall declines. PROVIDER_GAMEFEAT entries are kept only if a controller
 * activated, and that controller is shared with showWall.
 */
package jp.maru.mrd.wall.mediation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;

import jp.maru.mrd.IconLoader;
import jp.maru.mrd.astawall.MrdAstaWallActivity;

public class WallMediationLoader {
    private final String _urlString;
    /**
     * Replaced as a whole, together with _maxWeightPosition, by didFinishedStartTask; showWall
     * walks it in server order.
     */
    private ArrayList<WallEntry> _entries = new ArrayList<WallEntry>();
    private boolean _isStarted = false;
    private final String _mediaCode;
    /**
     * Sum of the weights in _entries; 0 means nothing is loaded yet or nothing survived, and
     * showWall then returns false.
     */
    private int _maxWeightPosition = 0;
    private Random random = new Random();
    
    private static final String PROVIDER_GAMEFEAT = "gamefeat";
    private static final String PROVIDER_APPLIPROMOTION = "applipromotion";
    private static final String PROVIDER_AST = "ast";
    
    /**
     * Set from the loading thread when a PROVIDER_GAMEFEAT line activates; stays null if the SDK
     * class is missing or activation fails, and is never cleared afterwards.
     */
    private GamefeatController _gfController;

    public WallMediationLoader(String mediaCode) {
        if (!IconLoader.isValidMediaCode(mediaCode)) {
            throw new IllegalArgumentException("Incorrect mediaCode was given " + mediaCode);
        }

        this._mediaCode = mediaCode;
        // Built once; the download thread requests exactly this address and it appears in every
        // failure log.
        this._urlString = Config.BASE_URL_ + String.format("mediation/%s/a", _mediaCode);
    }

    /**
     * Exception handler for this class.
     */
    private void _handleException(final Exception ex) {
        Log.w(Config.LOG_TAG_, "Exception on load:" + this._urlString + " ;" + ex.getMessage());
        if (Config.LOG_LEVEL_ > 0) {
            ex.printStackTrace();
        }
    }

    /**
     * Publishes the parsed list and its weight total under the loader's lock, so showWall never
     * pairs a new list with an old total.
     */
    private synchronized void didFinishedStartTask(ArrayList<WallEntry> entries, int sum) {
    	_entries = entries;
    	_maxWeightPosition = sum;
    }
    
    public synchronized Boolean showWall(Activity activity) {
    	if (_isStarted == false) {
            Log.w(Config.LOG_TAG_, "'startLoading' method is not called.");
    		return false;
    	}
    	
        if (null == activity) {
            throw new IllegalArgumentException("Activity must be not null.");
        }
        // Reached while the download is still running, after it gave up, or when no entry survived
        // parsing.
        if (_maxWeightPosition <= 0) {
            Log.w(Config.LOG_TAG_, "Not found mediation settings.");
            return false;
        	
        }
        // ランダムな配信比率で表示
        int val = random.nextInt(_maxWeightPosition);
    	// Weighted pick: val is uniform in [0, total) and the first entry whose running weight sum
    	// exceeds it wins. E.g. weights 3 and 1 give total 4; val 0 to 2 picks the first, val 3
    	// picks the second.
    	int lastVal = 0;
    	for (WallEntry e : _entries) {
    		int weight = e.getWeight();
    		String providerName = e.getProviderName();
    		lastVal += weight;
    		if (val < lastVal) {
    	    	if (providerName.equals(PROVIDER_AST)) {
    	    		Intent intent = new Intent(activity, MrdAstaWallActivity.class);
    	    		intent.putExtra("id", _mediaCode);
    	    		activity.startActivity(intent);
    	    	} else if (providerName.equals(PROVIDER_GAMEFEAT)) {
    	        	// An entry of this provider is only kept when _gfController was already
    	        	// non-null, and the field is never reset, so loaded entries pass this check.
    	        	if (_gfController != null) {
    	        		_gfController.showWall(activity, e.getParam(0));
    	        	}
    	    	} else if (providerName.equals(PROVIDER_APPLIPROMOTION)) {
                    Intent i = new Intent(activity, WallWebViewActivity.class);
                    i.putExtra("html", e.getParam(0));
                    activity.startActivity(i);
    	    	}
    	    	// Returned for whichever entry was picked, including one whose provider name
    	    	// matches none of the branches above.
    	    	return true;
    		}
    		
    	}
    	Log.w(Config.LOG_TAG_, "The given mediation config doesn't match server's one.");
    	return false;
    }

    /**
     * 広告マッチングに必要なサーバ情報を取得する.
     * 既に本メソッドが起動されている場合はfalseを返す
     *
     * @return boolean 既に取得が開始されている場合はfalseを返す
     * @throws IllegalArgumentException activityがnullの時に発生する
     */
    public synchronized boolean startLoading(Activity activity) {
        if (null == activity) {
            throw new IllegalArgumentException("Activity must be not null.");
        }
        // Second and later calls return false without starting another download, even if the first
        // one failed.
        if (this._isStarted) {
            Log.w(Config.LOG_TAG_, "Already loading is started.");
            return false;
        }
        // Set before the thread starts, so showWall stops warning about the missing call but still
        // returns false until results arrive.
        this._isStarted = true;
        if (Config.LOG_LEVEL_ > 0) {
            Log.d(Config.LOG_TAG_, "start loading settings.");
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStreamReader reader = null;
                URL url;
                ArrayList<WallEntry> entries = new ArrayList<WallEntry>();
                int sum = 0;
                try {
                    // A malformed address ends the task without calling didFinishedStartTask, so
                    // the total stays 0 for good.
                    url = new URL(_urlString);
                } catch (MalformedURLException ex) {
                    Log.e(Config.LOG_TAG_, "This URL is invalid. [url: " + _urlString + "]");
                    return;
                }
                // 失敗するたびに待ち時間を2のべき乗秒で延ばす
                double exponent = 0;
                // Backoff: the first attempt runs at once; after each failed attempt the wait
                // becomes 2^exponent seconds, i.e. 1 s, 2 s, 4 s ... 256 s, then 512 s, after
                // which sleepDuration exceeds 300000 ms and stops growing.
                long sleepDuration = 0;
                // Loops until a 200 response is parsed, the thread is interrupted, or a non-IO
                // exception occurs; IO failures and non-200 codes retry without limit.
                while (true) {
                    HttpURLConnection connection = null;
                    try {
                        Thread.sleep(sleepDuration);

                        connection = (HttpURLConnection) url.openConnection();

                        if (Config.LOG_LEVEL_ > 0) {
                            Log.d(Config.LOG_TAG_, "sending request");
                        }
                        
                        // Any status other than exactly 200, including other 2xx codes, counts as
                        // a failure and retries.
                        if (connection.getResponseCode() != 200) {
                        	// 失敗
                            if (Config.LOG_LEVEL_ > 0) {
                                Log.w(Config.LOG_TAG_, "cannot receive mediation setting file. [url: " + _urlString + "]");
                            }
                            if (sleepDuration <= (1000 * 60 * 5)) {
                                sleepDuration = (int) Math.pow(2.0, exponent) * 1000;
                                exponent += 1.0;
                            }
                        } else {
                            // 成功
                            reader = new InputStreamReader(connection.getInputStream());
                            StringBuilder builder = new StringBuilder();
                            char[] temp = new char[512];
                            int readed;
                            while (-1 != (readed = reader.read(temp))) {
                                builder.append(temp, 0, readed);
                            }

                            // One provider per line; WallEntry parses each line into the provider
                            // name, weight and parameters that showWall uses.
                            String[] lines = builder.toString().split("\n");
                            for (String line : lines) {
                                if (Config.LOG_LEVEL_ > 0) {
                                    Log.d(Config.LOG_TAG_, "line = " + line);
                                }
                                WallEntry entry = new WallEntry(line);
                                // GFSDKのみインクルード済かをチェック
                                boolean alive = true;
                                if (entry.getProviderName().equals(PROVIDER_GAMEFEAT)) {
                                	try {
            							// Probes for the SDK class before creating
            							// GamefeatController; if it is absent the catch logs and
            							// the entry is dropped, unless an earlier line already
            							// activated a controller.
            							Class.forName("jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController");
            							GamefeatController gfController = new GamefeatController();
                                		if (gfController.activate(activity)) {
                                			_gfController = gfController;
                                		}
            						} catch (ClassNotFoundException e) {
                                        Log.e(Config.LOG_TAG_, "Not found gamefeatSDK, please check SDK has been included.");
            						}
                                	// Reads the field rather than this line's own result, so once
                                	// any such line activated a controller, later ones are kept
                                	// even if their own activation fails.
                                	alive = _gfController != null;
                                	if (alive) {
                                        if (Config.LOG_LEVEL_ > 0) {
                                            Log.d(Config.LOG_TAG_, "success created gamefeatSDK.");
                                        }
                                	}
                                }
                                // Dropped entries add nothing to the total, so showWall can never
                                // pick them.
                                if (alive) {
                                    sum += entry.getWeight();
                                    entries.add(entry);
                                }
                            }

                            // 取得成功したので抜ける
                            break;
                        }
                    } catch (InterruptedException e1) {
                        // Only the backoff sleep throws this, before any entry is parsed, so an
                        // interrupt publishes an empty list.
                        break;
                    } catch (IOException e1) {
                        // Network and read errors back off exactly like a non-200 response.
                        _handleException(e1);
                        if (sleepDuration <= (1000 * 60 * 5)) {
                            sleepDuration = (int) Math.pow(2.0, exponent) * 1000;
                            exponent += 1.0;
                        }
                    } catch (Exception e1) {
                        // Any other exception, such as one from parsing a line, abandons the
                        // download and publishes the entries parsed before it together with their
                        // sum.
                        _handleException(e1);
                        break;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e1) {
                                Log.e(Config.LOG_TAG_, "" + e1.getStackTrace());
                            }
                        }
                        // Each attempt lets go of its connection, a failed one too.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // Runs on every exit from the loop, so a download that gave up still publishes its
                // list and total, possibly empty and 0.
                didFinishedStartTask(entries, sum);
                if (Config.LOG_LEVEL_ > 0) {
                    Log.v(Config.LOG_TAG_, "succeeded to get the settings");
                }
            }
        };

        // The _isStarted guard above means each loader creates this executor at most once.
        Executors.newSingleThreadExecutor().execute(runnable);
        return true;
    }
}
