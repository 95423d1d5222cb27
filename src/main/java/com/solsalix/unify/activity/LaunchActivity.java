/*
 * Splash screen that runs first. On create it reads the tutorial flags from preferences, starts a
 * background task that loads the device configuration, creates the notification channel on Android
 * O and later, and asks for runtime permissions. The task downloads the cloud configuration into a
 * temporary file and promotes it to the saved local file when it parses; otherwise it falls back
 * to the saved local file and then to the bundled asset. A configuration file in the external test
 * directory replaces the whole network step. When the task ends, the UI thread shows a tutorial
 * fragment, whose listener records the flags, or starts the login screen and forwards any
 * notification extras.
 */
package com.solsalix.unify.activity;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drarano.omna.R;
import com.drarano.framework.util.DeviceUtil;
import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.config.LiteConfigHolder;
import com.solsalix.unify.fragment.tutorial.TutorialLaunchFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LaunchActivity extends Activity {
	static {
		// Set when the class loads, so these logger settings are in place before onCreate logs
		// anything; LoginActivity sets its own tag the same way.
		System.setProperty(Logger.tagProperty, "Unify");
		System.setProperty(Logger.debugProperty, "1");
		System.setProperty(Logger.errorProperty, "1");
		System.setProperty(Logger.infoProperty, "1");
	}
	/**
	 * Set in onCreate; LoginActivity.onCreate finishes the activity held here and clears it, so
	 * the splash leaves the back stack once login appears.
	 */
	public static Activity currentActivity;
	final String TAG = "LaunchActivity";
	private final String cfgFileName = "cfg_devices.json";
	private final String tmpCfgFileName = "cfg_devices_tmp.json";
	// The setting "omna.cfg.url" (a system property) points runs and tests at a loopback server.
	private final String cloudCfgUrl = System.getProperty("omna.cfg.url", "https://cfg.example/Omna/100/") + cfgFileName;
	private final String liteCloudCfgUrl = "https://cfg.example/app_hl_v1/" + cfgFileName;
	/**
	 * Holds the text of the configuration most recently read by prepareConfig, which runs on the
	 * background thread.
	 */
	private String cfgData = null;
	private Handler handler;
	private Context context;
	private String filesDirPath;
	/**
	 * Written by the download thread and read by the wait loop in prepareConfig; it turns true
	 * only after the whole body has been copied and the streams closed.
	 */
	private boolean downloadDone = false;
	private UpdateTask updateTask;
	/**
	 * While true, onPostExecute neither shows a tutorial nor launches login.
	 */
	private boolean costDialogShown = false;
	/**
	 * Copied from the launch intent extras and passed on to LoginActivity by launchLogin; eventId
	 * defaults to "0" when its extra is missing.
	 */
	boolean fromNotification = false;
    String solsalixNo;
    String eventId;
	/**
	 * Mirrors of the "tutorUrl" and "tutorStart" preferences; onPostExecute uses them to choose
	 * which tutorial, if any, to show.
	 */
	private boolean tutorUrlShown = false;
	private boolean tutorStarted = false;
	/**
	 * Set when the posted login task runs; any later launchLogin call then returns at once.
	 */
	private boolean launched = false;
	/**
	 * After onCreate this holds the installed version code, not the stored one; the tutorial
	 * listener saves it, so the URL tutorial comes back only after the version grows.
	 */
	private int lastVerCode = 0;
	private int permissionRequestCode = 10012;
	SharedPreferences prefs;
	/**
	 * Called by the tutorial fragment when it ends. The URL tutorial marks "tutorUrl" and stores
	 * the current version code, the other tutorial marks "tutorStart", and either way login
	 * follows.
	 */
	private TutorialLaunchFragment.TutorialLaunchListener tutorListener = new TutorialLaunchFragment.TutorialLaunchListener() {
		@Override
		public void onResult(boolean showedUrlTutor) {
			if (showedUrlTutor) {
				prefs.edit().putBoolean("tutorUrl", true).apply();
				prefs.edit().putInt("lastVerCode", lastVerCode).apply();
			} else {
				prefs.edit().putBoolean("tutorStart", true).apply();
			}
			onClickGetStarted();
		}
	};

	/**
	 * Leaves the tutorial and goes on to the login screen
	 */
	private void onClickGetStarted() {
		Logger.error(TAG, "onClickGetStarted", "goToLoginActivity");
		launchLogin();
	}

	/**
	 * Reads the saved tutorial state before starting UpdateTask, because onPostExecute reads
	 * tutorUrlShown and tutorStarted to pick the next screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		currentActivity = this;
		this.context = this;
		this.filesDirPath = this.getFilesDir().getPath();
		handler = new Handler();
		prefs = getSharedPreferences("TUTOR", Context.MODE_PRIVATE);
		tutorUrlShown = prefs.getBoolean("tutorUrl", false);
		tutorStarted = prefs.getBoolean("tutorStart", false);
		lastVerCode = prefs.getInt("lastVerCode", 0);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int verCode = pInfo.versionCode;
			// Example: stored code 5 and installed code 6 mark the URL tutorial as unseen, so it
			// is shown again; equal codes keep the stored flag.
			if (verCode > lastVerCode) {
				tutorUrlShown = false;
			}
			lastVerCode = verCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A launch from a notification carries these extras; with no bundle the three fields stay
		// false or null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromNotification = bundle.getBoolean("notification", false);
            solsalixNo = bundle.getString("solsalix_no");
            eventId = bundle.getString("eventid", "0");
		}

		// Only one configuration task is started per activity instance.
		if (updateTask == null) {
			updateTask = new UpdateTask();
			updateTask.execute();
		}

		// notification
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence channelName = getString(R.string.app_name_ww);
			CharSequence channelDesc = getString(R.string.app_name_ww);
			NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), channelName, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription((String)channelDesc);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null)
				notificationManager.createNotificationChannel(channel);
		}

		// request runtime permissions
		DeviceUtils.requestPermissions(this, permissionRequestCode,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA
				);
	}

	/*** Asynch task to prepare required configurations
	 */
	final class UpdateTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Runs prepareConfig off the UI thread; onPostExecute receives its result but does not use
		 * it to choose the next screen.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			return prepareConfig();
		}

		/**
		 * Runs on the UI thread after the configuration work, so the tutorial or login appears
		 * only once a config has been loaded or given up. If "isCostRemembered" is set or
		 * costDialogShown is true, it returns without doing anything else.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			SharedPreferences sp = getSharedPreferences("dlink_unify", Context.MODE_PRIVATE);
			if (sp.getBoolean("isCostRemembered", false) || costDialogShown) {
				return;
			}
			try {
				sp.edit().putBoolean("isLaunching", true).apply();
				// Order matters. An unseen URL tutorial wins, but only with a connected network;
				// otherwise the start tutorial shows until it has been seen; with both seen, login
				// starts directly.
				if (!tutorUrlShown && NetworkUtils.hasConnectedNetwork(LaunchActivity.this)) {
					showTutorial(true);
				} else if (!tutorStarted) {
					showTutorial(false);
				} else {
					launchLogin();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error(TAG, "UpdateTask", "show dialog Exception");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns true when the config came from the test file or the cloud, or when there was
		 * nothing to read, and false when it fell back to local or asset data. It first stores the
		 * screen density in the shared LiteConfigHolder, so the density is set even when loading
		 * later fails.
		 */
		private Boolean prepareConfig() {
			boolean finalResult = true;	// in online mode, if finalResult=false, we fall back to the local or assets config
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				if (LiteConfigHolder.instance == null)
					LiteConfigHolder.instance = new LiteConfigHolder();
				int dpi = metrics.densityDpi;
				LiteConfigHolder.instance.value = dpi;
				String testCfgPath = null;
				// findTestCfgPath returns a path only when the test file exists as a regular file,
				// so the existence check below normally passes.
				if ((testCfgPath = findTestCfgPath()) != null) {	// find off-line config file location (in storage)
					File f = new File(getTestCfgDir(), cfgFileName);	// offline cfg file is "cfg_devices.json"
					if (f.exists()) { // offline mode, use test-cfg in storage, not assets.
						Logger.debug(TAG, "UpdateTask", "getTestDir=" + getTestCfgDir());
						try {
							StringBuilder builder = new StringBuilder();
							BufferedReader bufferedReader = new BufferedReader(new FileReader(f));
							String lineData;
							while ((lineData = bufferedReader.readLine()) != null) {
								builder.append(lineData);
							}
							cfgData = builder.toString();
							Object config = null;
							// An empty or unparsable test file falls back to the bundled asset;
							// this branch never reads the saved local file.
							if (cfgData != null && !cfgData.isEmpty())  // load in-storage offline config
								config = LiteConfig.getInstance().loadConfig(cfgData);
							if (config == null) { // error, load assets config
								cfgData = DeviceUtil.readAsset(cfgFileName, context);
								config = LiteConfig.getInstance().loadConfig(cfgData);
							}
							bufferedReader.close();
						} catch (Exception e) {
							Logger.error(TAG, "UpdateTask", "testCfgPath BufferedReader exception, msg=");
							Logger.error(TAG, "UpdateTask", e.getMessage());
							e.printStackTrace();
						}
					} else {
						finalResult = true; // no offline config file exists in storage
					}
				} else {		// online config process
					String dir = LaunchActivity.this.getFilesDir().getPath();
					// The download goes to a separate temp file, so a partial or broken body never
					// overwrites the last good cfg_devices.json.
					final File tmpFile = new File(dir, tmpCfgFileName);
					try {
						Logger.debug(TAG, "UpdateTask", "http start");
						final DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpParams params = httpClient.getParams();
						// These are 5-second connect and read timeouts; the wait loop below adds
						// its own 60-second cap on the copy.
						HttpConnectionParams.setConnectionTimeout(params, 5000);
						HttpConnectionParams.setSoTimeout(params, 5000);
						final URI uri = new URI(cloudCfgUrl);	// get recommended online cfg file
						Logger.info(TAG, "UpdateTask", "http get uri=" + cloudCfgUrl);
						HttpResponse response = httpClient.execute(new HttpGet(uri));
						final HttpEntity entity = response.getEntity();
						final InputStream inputStream = entity.getContent();
						final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));  // first time, download to tmpCfgFileName
						// The body is copied on a helper thread, so this thread can stop waiting
						// at the limit below even while a read blocks.
						Thread downloadThread = new Thread(new Runnable() {
							@Override
							public void run() {
								Logger.debug(TAG, "UpdateTask", "download lite cfg start");
								downloadDone = false;
								try {
									byte[] buff = new byte[1024];
									int len = 0;
									while ((len = inputStream.read(buff)) != -1) {
										outputStream.write(buff, 0, len);
									}
									if (outputStream != null) { // close outputstream and flush to file
										outputStream.close();
									}
									if (inputStream != null) {
										inputStream.close();
									}
									if (httpClient != null) { // http shut down
										httpClient.getConnectionManager().shutdown();
									}
									downloadDone = true;
									Logger.debug(TAG, "UpdateTask", "download lite cfg end");
								} catch (Exception e) {
									Logger.debug(TAG, "UpdateTask", "download lite cfg exception, do nothing");
								} finally {
									try {
										if (outputStream != null) {
											outputStream.close();
										}
										if (inputStream != null) {
											inputStream.close();
										}
										if (httpClient != null) {
											httpClient.getConnectionManager().shutdown();
										}
									} catch (Exception ioe) {
										Logger.debug(TAG, "UpdateTask", "os/is close or http shutdown exception, msg=");
										Logger.debug(TAG, "UpdateTask", ioe.getMessage());
									}
								}
							}
						});
						downloadThread.start();
						// Polls every 100 ms until the flag is set, the thread dies, or 60000 ms
						// have been counted. Time is counted only while the copy is not done, with
						// a log line each full second, for example at 1000 and 2000 ms.
						int countFinishTime = 0;
						final int countInterval = 100;
						final int countFinishTimeLimit = 60 * 1000;
						try {
							while (!downloadDone && downloadThread.isAlive()) {  // wait while the download thread runs
								if (countFinishTime >= countFinishTimeLimit)
									break;
								Thread.sleep(countInterval);
								if (!downloadDone) {
									countFinishTime += countInterval;
									if (countFinishTime % 1000 == 0) { // 1 sec
										Logger.info(TAG, "UpdateTask", "+1s");
									}
								}
							}
						} catch (Exception e) {
							// the result is decided below in any case
						} finally {
							// A finished download that parses becomes the saved local file, and
							// the temp file is removed. An unparsable file or an unfinished
							// download gives false, so the local fallback below runs.
							if (downloadDone) {
								// use online cfg download from cloud
								if (tmpFile.exists()) {
									cfgData = readCfgFile(tmpCfgFileName);	// read downloaded cloud online cfg file
									Object config = null;
									if (cfgData != null && !cfgData.isEmpty())
										config = LiteConfig.getInstance().loadConfig(cfgData);
									if (config != null) {
										finalResult = true;
										// use online file as main config if loaded successfully
										copyFile(tmpFile, new File(dir, cfgFileName));
										if (tmpFile.exists())
											tmpFile.delete();
									} else {
										finalResult = false; // cloud cfg wrong format? better use local
									}
								} else {
									finalResult = true;
								}
							} else {
								finalResult = false;	// download not finished, use local or assets
							}
						}
						// Closes the streams and shuts down the client on a separate thread,
						// including when the copy is still running after the wait, without holding
						// up this task.
						final OutputStream outputStream2 = outputStream;
						final InputStream inputStream2 = inputStream;
						final DefaultHttpClient httpClient2 = httpClient;
						Thread webTimerThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									if (outputStream2 != null) {
										Logger.info(TAG, "UpdateTask", "os.close");
										outputStream2.close();
									}
									if (inputStream2 != null) {
										Logger.info(TAG, "UpdateTask", "is.close");
										inputStream2.close();
									}
									if (httpClient2 != null) {
										Logger.info(TAG, "UpdateTask", "httpClient shutdown");
										httpClient2.getConnectionManager().shutdown();
									}
								} catch (Exception e) {
									Logger.info(TAG, "UpdateTask", "timer finally exception");
								}
							}
						});
						webTimerThread.start();
					} catch (Exception e) {
						Logger.info(TAG, "UpdateTask", "http download exception");
						finalResult = false;
					}
				}
				// Fallback order is the saved cfg_devices.json in the files directory, then the
				// bundled asset; readCfgFile returns "" for a missing file, which leads straight
				// to the asset.
				if (!finalResult) { // use local cfg or assets
					cfgData = readCfgFile(cfgFileName);	// read the previously saved local file first
					Object config = null;
					if (cfgData != null && !cfgData.isEmpty())
						config = LiteConfig.getInstance().loadConfig(cfgData);
					if (config == null) {
						cfgData = DeviceUtil.readAsset(cfgFileName, context);
						config = LiteConfig.getInstance().loadConfig(cfgData);
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "UpdateTask", "UpdateTask doInBackground exception, msg=");
				Logger.error(TAG, "UpdateTask", e.getMessage());
				finalResult = false;
			}
			return finalResult;
		}

		/**
		 * Copies f1 into f2 in 1 KB chunks, replacing f2's contents; failures are only logged.
		 */
		private void copyFile(File f1, File f2) {
			try {
				InputStream is = new FileInputStream(f1);
				OutputStream os = new FileOutputStream(f2);
				byte[] bb = new byte[1024];
				try {
					int ll = -1;
					while ((ll = is.read(bb)) > 0) {
						os.write(bb, 0, ll);
					}
					is.close();
					os.close();
				} catch (IOException ioe) {
					Logger.error(TAG, "copy", "i/o stream exception, msg=");
					Logger.error(TAG, "copy", ioe.getMessage());
					ioe.printStackTrace();
				}
			} catch (FileNotFoundException fnfe) {
				Logger.error(TAG, "copy", "FileNotFoundException, msg=");
				Logger.error(TAG, "copy", fnfe.getMessage());
				fnfe.printStackTrace();
			}
		}

		/**
		 * Returns the full path of cfg_devices.json in the test directory only when it exists and
		 * is a file, and null otherwise; an exception, such as from a null external directory,
		 * also yields null.
		 */
		private String findTestCfgPath() {
			String cfgPath = null;
			try {
				String testCfgDir = getTestCfgDir();
				final String extCfgPathName = "cfg_devices.json";
				cfgPath = testCfgDir + "/" + extCfgPathName;

				File file = new File(cfgPath);
				if (file.exists() && file.isFile()) {
					return cfgPath;
				}
				cfgPath = null;
			} catch (Exception e) {
				Logger.error(TAG, "getTestCfgPath", "getTestCfgPath exception, msg=");
				Logger.error(TAG, "getTestCfgPath", e.getMessage());
			}
			return cfgPath;
		}

		/**
		 * One specific package name reads from the public Downloads folder, and every other
		 * package uses the app-specific external Downloads folder; the same fixed subpath is
		 * appended in both cases.
		 */
		private String getTestCfgDir() {
			String packageName = getPackageName();
			Boolean isTesting = false;
			if (packageName.compareToIgnoreCase("com.drarano.mydlinkplus") == 0)
				isTesting = true;
			File sdfPath = null;
			if (isTesting) {
				sdfPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			} else {
				sdfPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			}
			String fileName = sdfPath.getPath() +  "/mydlinkunify/cfg";
			return fileName;
		}
	}

	/**
	 * Posts the start of LoginActivity on the UI handler 10 ms later. Notification extras are
	 * forwarded once, and fromNotification is then cleared so a later launch does not repeat them.
	 */
	private void launchLogin() {
		if (launched)
			return;
		// next step: show login view;
		final boolean isAccountNoDevice = false;
		Runnable task = new Runnable() {

			@Override
			public void run() {
				launched = true;
				Intent intent = new Intent();
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				if (isAccountNoDevice) {
					intent.putExtra("IS_ACCOUNT_NO_DEVICE", true);
				}
				if (fromNotification) {
					fromNotification = false;
					intent.putExtra("notification", true);
					intent.putExtra("solsalix_no", solsalixNo);
					intent.putExtra("eventid", eventId);
				}
				startActivity(intent);
			}
		};
		handler.postDelayed(task, 10);
	}

	/**
	 * Adds the tutorial fragment over launch_root with the web key and the choice of URL tutorial;
	 * its result comes back through tutorListener.
	 */
	private void showTutorial(boolean showUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("WebKey", AppConstants.webKey);
		bundle.putBoolean("SHOW_URL_TUTOR", showUrl);
		TutorialLaunchFragment tutor = new TutorialLaunchFragment();
		tutor.setArguments(bundle);
		tutor.listener = tutorListener;
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.add(R.id.launch_root, tutor, "TutorialLaunch");
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.commit();
	}

	/**
	 * Reads the named file from the app's files directory, joining lines without line breaks. It
	 * returns "" if the file is missing or reading fails; the local cfgData hides the field, so
	 * callers assign the result themselves.
	 */
	private String readCfgFile(String fileName) {
		String cfgData = "";
		String dir = this.filesDirPath;
		File f = new File(dir, fileName);
		if (f.exists()) {
			try {
				StringBuilder builder = new StringBuilder();
				BufferedReader bufferedReader = new BufferedReader(new FileReader(f));
				String lineData;
				while ((lineData = bufferedReader.readLine()) != null) {
					builder.append(lineData);
				}
				cfgData = builder.toString();
				bufferedReader.close();
			} catch (Exception e) {
				Logger.error(TAG, "getCfgData", "getCfgData exception, msg=");
				Logger.error(TAG, "getCfgData", e.getMessage());
				e.printStackTrace();
			}
		}
		return cfgData;
	}
}
