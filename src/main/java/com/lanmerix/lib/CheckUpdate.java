/*
 * Checks a server for updates and turns its reply into dialogs or a listener call.
 * StartCheckUpdate compares the package key hash with a fixed value; on a match a worker thread
 * runs CheckForUpdate, otherwise a blocking dialog offers only ways to end the process. The worker
 * sends the version code, maps the reply to an update type and posts the matching action to the UI
 * thread. The listener is called on no update, on failure and when a normal update is declined; a
 * forced update only offers exits. A static loading dialog covers the wait and is hidden by the
 * check or a timer.
 */
package com.lanmerix.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Base64;

import com.lanmerix.ew4hd.wxapi.EW4Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CheckUpdate {
	private static final String TAG = CheckUpdate.class.getSimpleName();
	private static final String CheckUpdateUrl = "https://dl.studio.example/upgrade/ew4/";
	private static final String OfficialPage = "https://www.studio.example/cn/Android/EW4/";
	private static final String OfficialPageModify = "https://www.studio.example/cn/Android/EW4/";
	/**
	 * Results of GetUpdateType; -1 is also the starting value, kept when the reply word is not
	 * recognised.
	 */
	private static final int Update_Type_NoNew = 0;
	private static final int Update_Type_Normal = 1;
	private static final int Update_Type_Force = 2;
	private static final int Update_Type_NetError = -1;

	private EW4Activity ew4Activity;
	public interface CheckUpdateFinishedListener{
		void CheckUpdateFinished();
	}

	/**
	 * Replaced on each StartCheckUpdate and called without a null check, so the listener passed
	 * there must be non-null.
	 */
	private CheckUpdateFinishedListener mListener;

	public CheckUpdate(EW4Activity ew4Activity) {
		this.ew4Activity = ew4Activity;
		// mProgressDialog is static, so creating any instance clears the loading dialog reference
		// shared by all instances.
		mProgressDialog = null;
	}

	/**
	 * Each call with a matching hash starts a new worker thread; it does not wait for or cancel an
	 * earlier check.
	 */
	public void StartCheckUpdate(CheckUpdateFinishedListener listener) {
		mListener = listener;
		// Only a package signed with the expected key goes on to the update check
		String strCheckSum = ew4Activity.mApkInfo.GetKeyHash();
		if(strCheckSum.equals("rPfBUnG4oFUymu7T2cswImJTVr8=")){
			new Thread(FoundServer).start();
		}
		else {
			ew4Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String messageText;
					String titleText;
					String negativeText;
					String positiveText;
					AlertDialog.Builder builder = new AlertDialog.Builder(ew4Activity);
					// The message, title and button labels are kept Base64-encoded and decoded
					// here with the platform default charset.
					messageText = new String(Base64.decode("5oKo55qE5a6J6KOF5YyF5LiN5a6M5pW077yM6K+35LiL6L295a6M5pW05YyF".getBytes(), Base64.DEFAULT));
					builder.setMessage(messageText);
					titleText = new String(Base64.decode("5o+Q56S6".getBytes(), Base64.DEFAULT));
					builder.setTitle(titleText);
					// Back cannot close it and both buttons exit the process, so the listener is
					// never called on this path.
					builder.setCancelable(false);
					negativeText = new String(Base64.decode("6YCA5Ye6".getBytes(), Base64.DEFAULT));
					positiveText = new String(Base64.decode("6YeN5paw5LiL6L29".getBytes(), Base64.DEFAULT));
					builder.setPositiveButton(positiveText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									OpenBrowserLink(OfficialPageModify);
									System.exit(0);
								}
							});
					builder.setNegativeButton(negativeText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									System.exit(0);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}

	/**
	 * Runs on the worker thread and blocks on network I/O and on HideLoadingDialog's sleep. The
	 * body is read as "type:content", so "foundUpdate:New maps" shows a normal update dialog
	 * reading "New maps". Only the first colon splits, so for "a:b:c" "b:c" is shown; a body with no
	 * content keeps the default text.
	 */
	private void CheckForUpdate() {
		// The version code goes into the query, e.g. 42 gives CheckUpdateUrl + "?versionCode=42".
		int version = ew4Activity.mApkInfo.getVersionCode();

		HttpsURLConnection con = null;
		InputStream inputStream = null;
		int Update_Type = Update_Type_NetError;
		String Update_Content = "发现更新";

		// Posted to the UI queue before the request; the later hide goes through the same queue,
		// so it cannot run before the dialog exists.
		ShowLoadingDialog();

		try {
			String response;
			try {
				String params = "?versionCode=" + version;

				URL url_update = new URL(CheckUpdateUrl + params);

				con = (HttpsURLConnection) url_update.openConnection();

				con.setRequestMethod("GET");
				// With caches off, each check reaches the server instead of reusing an earlier
				// reply.
				con.setUseCaches(false);
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(5* 1000);
				con.connect();
				inputStream = con.getInputStream();

				// Get the state information from the response.
				response = convertStreamToString(inputStream);
			} catch (Exception e) {
				// Any failure hides the dialog and calls the listener, and return skips the reply
				// handling; finally still releases the connection.
				e.printStackTrace();
				HideLoadingDialog();
				NetWorkFailed();
				return;
			}
			HideLoadingDialog();
			if(response != null) {
				// Limit 2 keeps later colons in the content; "noNewUpdate" alone gives one element
				// and the default content, and an empty body gives [""], which maps to -1.
				String[] result = response.split(":", 2);
				Update_Type = GetUpdateType(result[0]);
				if (result.length > 1) {
					Update_Content = result[1];
				}
			}
			// -1 and no update both end in the listener call, so the caller goes on the same way
			// after a failure as after finding nothing.
			switch (Update_Type) {
				case Update_Type_NetError:
					NetWorkFailed();
					break;
				case Update_Type_Normal:
					ShowFoundDialog(Update_Content);
					break;
				case Update_Type_Force:
					ShowForceDialog(Update_Content);
					break;
				case Update_Type_NoNew:
					ShowNoNewUpdateDialog();
					break;
				default:
					NetWorkFailed();
					break;
			}
		}
		finally {
			if (con != null) {
				con.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match; any other word, "" included, gives -1.
	 */
	private int GetUpdateType(String szType)
	{
		int type = Update_Type_NetError;
		switch(szType)
		{
			case "foundUpdate":
				type = Update_Type_Normal;
				break;
			case "forceUpdate":
				type = Update_Type_Force;
				break;
			case "noNewUpdate":
				type = Update_Type_NoNew;
				break;
		}
		return type;
	}

	/**
	 * readLine drops line endings, so "noNewUpdate:\nok" becomes "noNewUpdate:ok". The stream is
	 * decoded with the platform default charset and is closed before returning. A read that fails
	 * partway throws, so part of a body is never taken for the whole.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private Runnable FoundServer = new Runnable() {
		@Override
		public void run() {
			CheckForUpdate();
		}
	};

	private void ShowForceDialog(final String message) {
		ew4Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ForceUpdateDialog(message);
			}
		});
	}

	private void ShowFoundDialog(final String message) {
		ew4Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FoundUpdateDialog(message);
			}
		});
	}

	private void ShowNoNewUpdateDialog() {
		ew4Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NoNewUpdateDialog();
			}
		});
	}

	private void NetWorkFailed() {
		ew4Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.CheckUpdateFinished();
			}
		});
	}


	private void ShowLoadingDialog(){
		ew4Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog();
			}
		});
	}

	private void ForceUpdateDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(ew4Activity);
		builder.setMessage(message);
		builder.setTitle("发现新版本");
		builder.setCancelable(false);
		builder.setPositiveButton("更新",
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						OpenBrowserLink(OfficialPage);
						System.exit(0);
					}
				});
		builder.setNegativeButton("退出",
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						System.exit(0);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void FoundUpdateDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ew4Activity);
		builder.setMessage(message);
		builder.setTitle("发现新版本");
		builder.setCancelable(false);
		builder.setPositiveButton("更新",
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						OpenBrowserLink(OfficialPage);
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mListener.CheckUpdateFinished();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static ProgressDialog mProgressDialog;
	/**
	 * Builds the dialog once; each show starts a timer thread that hides it after 5 s plus
	 * HideLoadingDialog's 500 ms, even if the request is still running.
	 */
	private void LoadingDialog() {
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(ew4Activity);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("正在检查更新.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
			
			// A slow check can outlast this timer; whichever hide runs second finds the field null
			// and does nothing.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					HideLoadingDialog();
				}
			}).start();
		}
	}

	/**
	 * The 500 ms sleep blocks the calling thread, the worker or the timer, before the dismissal is
	 * posted to the UI thread.
	 */
	private void HideLoadingDialog() {
		try {
			Thread.sleep(500); 
		} catch (InterruptedException e) { 
			e.printStackTrace(); 
		} 
		ew4Activity.runOnUiThread( new Runnable() {
			public void run(){
				if(mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						// Clearing the field makes the next LoadingDialog build a fresh dialog.
						mProgressDialog = null;
					}
				}
			}
		});
	}

	private void NoNewUpdateDialog() {
		mListener.CheckUpdateFinished();
	}

	/**
	 * Every caller calls System.exit as soon as this returns.
	 */
	private void OpenBrowserLink(String url) {
		ecNative.showWebsite(url);
	}
}
