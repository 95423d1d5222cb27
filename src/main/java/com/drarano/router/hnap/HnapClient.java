/*
 * Runs HNAP device commands from HnapClient2 behind callbacks, sharing one cached session in
 * static fields. A session is reused only when it matches the config's path and host and is under
 * a minute old. Before a command is queued, its action name must appear in the list the device
 * reported at login. Any command that throws clears loggedIn, so the next call of any operation
 * logs in first.
 */
package com.drarano.router.hnap;

import android.text.TextUtils;
import android.util.Log;

import com.drarano.app.AppSession;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.log.Logger;
import com.drarano.net.Payload;
import com.drarano.router.hnap.data.DeviceSettings;
import com.drarano.router.hnap.data.FOTARegistration;
import com.drarano.router.hnap.data.FirmwareAutoUpdate;
import com.drarano.router.hnap.data.FirmwareStatus;
import com.drarano.router.hnap.data.FirmwareValidationResult;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One static HNAP session shared by all calls. Each operation logs in when needed and then calls
 * itself again; logins and operations run one at a time, in the order they were made, on one
 * worker thread, where results and failures are delivered.
 */
public final class HnapClient
{
	/**
	 * True only after a login whose device settings listed at least one SOAP action; a failed
	 * login or any command that throws sets it back to false.
	 */
	private static boolean loggedIn = false;
	/**
	 * Action names from the latest device settings reply; isCommandSupported matches against this
	 * list.
	 */
	private static ArrayList<String> soapActions = new ArrayList<String>();
	/**
	 * config.path of the config that made the session; a call with another path forces a new
	 * login.
	 */
	private static String deviceId = "";
	/**
	 * config.host at login time, compared the same way as deviceId.
	 */
	private static String userName = "";
	/**
	 * Wall-clock millis of the last login, used for the one-minute expiry in isLoggedIn.
	 */
	private static long loginTime = 0;
	private static final Executor worker = Executors.newSingleThreadExecutor();

	/**
	 * The unsupported-command failure is reported directly on the calling thread; the other calls
	 * come from the worker. onSuccess gets Boolean true after login, otherwise the HnapClient2
	 * result: a data object, a String or a boxed int.
	 */
	public interface ResultCallback
	{
		public void onSuccess(Object options);

		public void onFailure(String errorMessage);
	}

	/**
	 * State is cleared on the worker, after the calls made before this one; a login that finds a
	 * session made meanwhile for the same device uses it. Success is decided by the device
	 * settings call, not by the login call.
	 */
	private static void login(final ConnectionConfig config, final ResultCallback callback)
	{
		Logger.debug("HnapTrace", "Login", "Send HNAP Login");
		
		final Payload payload = new Payload();
		String url = config.buildUrl(false);
		payload.payloadContent = url.substring(url.indexOf("//")+2);
		Log.d("HnapTrace", "Login : " + payload.payloadContent);
		Log.d("HnapTrace", "Login isHttps : " + (config.usesHttps(false)));

		worker.execute(new Runnable()
		{
			public void run()
			{
				// On this path the Boolean passed to onSuccess is loggedIn, which is true here.
				if (isLoggedIn(config))
				{
					callback.onSuccess(loggedIn);
					return;
				}
				AppSession.setPayload(payload);

				// Cleared first so that if getDeviceSettings throws, no field still describes the
				// old session.
				loggedIn = false;
				deviceId = "";
				userName = "";

				HnapClient2.login(payload.payloadContent, true, config.password, config.usesHttps(false));
				
				try
				{
					DeviceSettings ds = HnapClient2.getDeviceSettings();
					
					// A null or empty action list counts as a failed login, so isCommandSupported,
					// reached only after isLoggedIn passes, never gets a null list.
					loggedIn = (ds.SOAPActions != null && !ds.SOAPActions.isEmpty());

					soapActions = ds.SOAPActions;
					deviceId = config.path;
					// Key and time are stored even when loggedIn is false; isLoggedIn still
					// rejects them through its loggedIn check.
					loginTime = System.currentTimeMillis();
					userName = config.host;
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					loggedIn = false;
				}

				if (loggedIn)
				{
					callback.onSuccess(loggedIn);
				}
				else
					callback.onFailure("Login fail");
			}
		});
	}

	/**
	 * True only for an existing session with the same config.path and config.host that is under
	 * 60000 ms old; after a login at time t, a call at t+59999 reuses it and one at t+60000 logs
	 * in again.
	 */
	private static boolean isLoggedIn(ConnectionConfig config)
	{
		String tmpConfigPath = config.path;

		if (!loggedIn)
		{
			return false;
		}

		if (!deviceId.equals(tmpConfigPath))
		{
			return false;
		}

		if (!userName.equals(config.host))
		{
			return false;
		}

		// session max 1minute.
		if (System.currentTimeMillis() - loginTime >= 60 * 1000)
		{
			return false;
		}

		return true;
	}

	/**
	 * On success the callback receives the FOTARegistration; the rerun after login passes through
	 * isLoggedIn again, so a session that expired while the login was queued triggers another
	 * login.
	 */
	public static void getFotaRegistration(final ConnectionConfig config, final ResultCallback callback)
	{
		if (!isLoggedIn(config))
		{
			login(config, new ResultCallback()
			{
				@Override
				public void onSuccess(Object options)
				{
					// Runs on the worker right after login set loggedIn; the rerun queues the
					// command as a new task behind anything already waiting.
					if (loggedIn)
					{
						getFotaRegistration(config, callback);
					}
					else
						callback.onFailure("getDeviceDid fail: can't Login");
				}

				@Override
				public void onFailure(String errorMessage)
				{
					callback.onFailure(errorMessage);
				}
			});
		}
		else if (!isCommandSupported("GetFOTARegistration"))
		{
			callback.onFailure("This version of firmware not support Command: GetFOTARegistration");
		}
		else
		{
			// Queued rather than run inline so it stays ordered behind every login and command
			// submitted earlier.
			worker.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						FOTARegistration fr = HnapClient2.getFOTARegistration();

						callback.onSuccess(fr);
					}
					catch (Throwable e)
					{
						// Any throw drops the session, whatever its cause, so the next call of any
						// operation logs in again.
						loggedIn = false;
						String msg;
						try
						{
							// When the throwable has no cause, getCause() returns null, the
							// NullPointerException is caught below and its own message is reported
							// instead.
							msg = e.getCause().getMessage();
							e.printStackTrace();
						}
						catch (Exception ignore)
						{
							msg = ignore.getMessage();
							ignore.printStackTrace();
						}

						callback.onFailure("getDeviceDid Fail: " + msg);
					}
				}
			});
		}
	}

	/**
	 * Same flow as getFotaRegistration; the callback receives a FirmwareAutoUpdate.
	 */
	public static void getFirmwareAutoUpdate(final ConnectionConfig config, final ResultCallback callback)
	{
		if (!isLoggedIn(config))
		{
			login(config, new ResultCallback()
			{

				@Override
				public void onSuccess(Object options)
				{
					if (loggedIn)
					{
						getFirmwareAutoUpdate(config, callback);
					}
					else
						callback.onFailure("getFirmwareAutoUpdate fail: can't Login");
				}

				@Override
				public void onFailure(String errorMessage)
				{
					callback.onFailure(errorMessage);

				}
			});
		}
		else if (!isCommandSupported("GetFirmwareAutoUpdate"))
		{
			callback.onFailure("This version of firmware not support Command: GetFirmwareAutoUpdate");
		}
		else
		{
			worker.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						FirmwareAutoUpdate fw = HnapClient2.getFirmwareAutoUpdate();
						callback.onSuccess(fw);
					}
					catch (Throwable e)
					{
						loggedIn = false;
						String msg;
						try
						{
							msg = e.getCause().getMessage();
							e.printStackTrace();
						}
						catch (Exception ignore)
						{
							msg = ignore.getMessage();
							ignore.printStackTrace();
						}

						callback.onFailure("getFirmwareAutoUpdate Fail: " + msg);

					}
				}
			});

		}
	}

	/**
	 * autoUpdate is carried unchanged through the login rerun to HnapClient2; the callback
	 * receives the String it returns.
	 */
	public static void setFirmwareAutoUpdate(final ConnectionConfig config, final FirmwareAutoUpdate autoUpdate, final ResultCallback callback)
	{
		if (!isLoggedIn(config))
		{
			login(config, new ResultCallback()
			{

				@Override
				public void onSuccess(Object options)
				{
					if (loggedIn)
					{
						setFirmwareAutoUpdate(config, autoUpdate, callback);
					}
					else
						callback.onFailure("setFirmwareAutoUpdate fail: can't Login");
				}

				@Override
				public void onFailure(String errorMessage)
				{
					callback.onFailure(errorMessage);
				}
			});
		}
		else if (!isCommandSupported("SetFirmwareAutoUpdate"))
		{
			callback.onFailure("This version of firmware not support Command: SetFirmwareAutoUpdate");
		}
		else
		{
			worker.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						String result = HnapClient2.setFirmwareAutoUpdate(autoUpdate);
						callback.onSuccess(result);
					}
					catch (Throwable e)
					{
						loggedIn = false;
						String msg;
						try
						{
							msg = e.getCause().getMessage();
							e.printStackTrace();
						}
						catch (Exception ignore)
						{
							msg = ignore.getMessage();
							ignore.printStackTrace();
						}

						callback.onFailure("setFirmwareAutoUpdate Fail: " + msg);
					}
				}
			});
		}
	}

	/**
	 * The callback receives a FirmwareStatus; unlike the other operations, its login-failure path
	 * also sets loggedIn to false, which login already did on that path.
	 */
	public static void getFirmwareStatus(final ConnectionConfig config, final ResultCallback callback)
	{
		if (!isLoggedIn(config))
		{
			login(config, new ResultCallback()
			{
				@Override
				public void onSuccess(Object options)
				{
					if (loggedIn)
					{
						getFirmwareStatus(config, callback);
					}
					else
						callback.onFailure("getFwVersion fail: can't Login");
				}

				@Override
				public void onFailure(String errorMessage)
				{
					loggedIn = false;
					callback.onFailure(errorMessage);
				}
			});
		}
		else if (!isCommandSupported("GetFirmwareStatus"))
		{
			callback.onFailure("This version of firmware not support Command: GetFirmwareStatus");
		}
		else
		{
			worker.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						// get Device's FW version
						FirmwareStatus statusResult = HnapClient2.getFirmwareStatus();

						callback.onSuccess((Object) statusResult);
					}
					catch (Throwable e)
					{

						loggedIn = false;

						String msg;
						try
						{
							msg = e.getCause().getMessage();
							e.printStackTrace();
						}
						catch (Exception ignore)
						{
							msg = ignore.getMessage();
							ignore.printStackTrace();
						}

						callback.onFailure("get Device FW Version Fail: " + msg);
					}
				}
			});
		}
	}

	/**
	 * The callback receives a FirmwareValidationResult.
	 */
	public static void getFirmwareValidation(final ConnectionConfig config, final ResultCallback callback)
	{
		if (!isLoggedIn(config))
		{
			login(config, new ResultCallback()
			{

				@Override
				public void onSuccess(Object options)
				{
					if (loggedIn)
					{
						getFirmwareValidation(config, callback);
					}
					else
						callback.onFailure("GetFirmwareValidation fail: can't Login");
				}

				@Override
				public void onFailure(String errorMessage)
				{
					callback.onFailure(errorMessage);
				}
			});
		}
		else if (!isCommandSupported("GetFirmwareValidation"))
		{
			callback.onFailure("This version of firmware not support Command: GetFirmwareValidation");
		}
		else
		{
			worker.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						FirmwareValidationResult statusResult = HnapClient2.getFirmwareValidation();

						callback.onSuccess((Object) statusResult);
					}
					catch (Throwable e)
					{
						loggedIn = false;

						String msg;
						try
						{
							msg = e.getCause().getMessage();
							e.printStackTrace();
						}
						catch (Exception ignore)
						{
							msg = ignore.getMessage();
							ignore.printStackTrace();
						}

						callback.onFailure("GetFirmwareValidation Fail: " + msg);
					}
				}
			});
		}
	}

	/**
	 * The callback receives the String from HnapClient2.startFirmwareDownload.
	 */
	public static void startFirmwareDownload(final ConnectionConfig config, final ResultCallback callback)
	{
		if (!isLoggedIn(config))
		{
			login(config, new ResultCallback()
			{

				@Override
				public void onSuccess(Object options)
				{
					if (loggedIn)
					{
						startFirmwareDownload(config, callback);
					}
					else
						callback.onFailure("startFirmwareDownload fail: can't Login");
				}

				@Override
				public void onFailure(String errorMessage)
				{
					callback.onFailure(errorMessage);
				}
			});
		}
		else if (!isCommandSupported("StartFirmwareDownload"))
		{
			callback.onFailure("This version of firmware not support Command: StartFirmwareDownload");
		}
		else
		{
			worker.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						String statusResult = HnapClient2.startFirmwareDownload();
						callback.onSuccess(statusResult);
					}
					catch (Throwable e)
					{
						loggedIn = false;

						String msg;
						try
						{
							msg = e.getCause().getMessage();
							e.printStackTrace();
						}
						catch (Exception ignore)
						{
							msg = ignore.getMessage();
							ignore.printStackTrace();
						}

						callback.onFailure("startFirmwareDownload Fail: " + msg);
					}
				}
			});
		}
	}

	/**
	 * The action checked is PollingFirmwareDownload, not the method's name; the callback receives
	 * the int from getDownloadPercentage boxed as an Integer.
	 */
	public static void pollFirmwareDownload(final ConnectionConfig config, final ResultCallback callback)
	{
		if (!isLoggedIn(config))
		{
			login(config, new ResultCallback()
			{

				@Override
				public void onSuccess(Object options)
				{
					if (loggedIn)
					{
						pollFirmwareDownload(config, callback);
					}
					else
						callback.onFailure("PollingFirmwareDownload fail: can't Login");
				}

				@Override
				public void onFailure(String errorMessage)
				{
					callback.onFailure(errorMessage);
				}
			});
		}
		else if (!isCommandSupported("PollingFirmwareDownload"))
		{
			callback.onFailure("This version of firmware not support Command: PollingFirmwareDownload");
		}
		else
		{
			worker.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						int pollingResult = HnapClient2.getDownloadPercentage();
						callback.onSuccess(pollingResult);
					}
					catch (Throwable e)
					{
						loggedIn = false;

						String msg;
						try
						{
							msg = e.getCause().getMessage();
							e.printStackTrace();
						}
						catch (Exception ignore)
						{
							msg = ignore.getMessage();
							ignore.printStackTrace();
						}

						callback.onFailure("PollingFirmwareDownload Fail: " + msg);
					}
				}
			});
		}
	}

	/**
	 * Null or empty names give false; otherwise the name must equal a list entry exactly, case
	 * included, since contains uses equals.
	 */
	private static boolean isCommandSupported(String commandName)
	{
		boolean retValue = false;
		if (TextUtils.isEmpty(commandName))
		{
			retValue = false;
		}
		else
		{
			retValue = soapActions.contains(commandName);
		}
		return retValue;
	}
}
