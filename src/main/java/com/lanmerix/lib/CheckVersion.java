/*
 * Asks a server whether this version needs updating and either shows an update dialog or tells the
 * CallBack to start the game. A worker thread sends the version code, splits the reply into a type
 * word and a message kept in Update_Content, and posts the matching action to the UI thread.
 * startShowGame is called on no update, on any failure or unknown word, and when a normal update
 * is declined; the other buttons end the process. A loading dialog covers the wait and is hidden
 * by the check or after 30 s.
 */
package com.lanmerix.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lanmerix.ew4hd.wxapi.EW4Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CheckVersion {
	private static final String TAG = "CheckVersion";
	/**
	 * Entries 0 to 2 are the reply words acted on; entry 3 is the default type and message, used
	 * on any failure.
	 */
	private String[] UPDATE_TYPES = {"forceUpdate", "foundUpdate", "noNewUpdate", "networkFailed"};
	/**
	 * Written on the worker before a dialog is posted, then read by that dialog on the UI thread.
	 */
	private String Update_Content;
	private static final String updateUrl = "https://dl.studio.example/upgrade/ew4";
	private static final String downloadUrl = "https://dl.studio.example/EW4";

	private ProgressDialog mProgressDialog;
	
	private CallBack mCallBack;
	
	public CheckVersion(CallBack callback){
		mCallBack = callback;
		mProgressDialog = null;
	}
	
	/**
	 * Starts a new worker thread and returns at once; results arrive later through the CallBack.
	 */
	public void CheckForUpdatesFromServer(){
		new Thread(FoundServer).start();
	}

	private void CheckForUpdates() {
		EW4Activity ew4Activity = EW4Activity.GetMainActivity();
		// The version code goes into the query, e.g. 42 gives updateUrl + "/?versionCode=42".
		int version = ew4Activity.mApkInfo.getVersionCode();
		HttpsURLConnection con = null;
		InputStream inputStream = null;
		String Update_Type = UPDATE_TYPES[3];
		Update_Content = UPDATE_TYPES[3];

		ShowLoadingDialog();
		try {
			URL url_update = new URL(updateUrl + "/?versionCode=" + version);

			con = (HttpsURLConnection) url_update.openConnection();

			con.setRequestMethod("GET");
			// The 5 s connect and 5 s read limits keep a server that never answers from holding
			// startup.
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(5 * 1000);
			con.connect();
			inputStream = con.getInputStream();

			// Get the state information from the response.
			String response = convertStreamToString(inputStream);
			// Limit 2 keeps later colons in the message; a body with no colon makes result[1]
			// throw, and the catch turns that into networkFailed, so a bare "noNewUpdate" still
			// starts the game through the failure path.
			String[] result = response.split(":", 2);
			Update_Type = result[0];
			Update_Content = result[1];
		} catch (Exception e) {
			e.printStackTrace();
			Update_Type = UPDATE_TYPES[3];
			Update_Content = UPDATE_TYPES[3];
		}
		finally {
			// The dispatch sits in finally, so failures reach it too. A type that is none of the
			// four entries is handled like networkFailed, so startup goes on.
			HideLoadingDialog();
			if (Update_Type.equals(UPDATE_TYPES[0])) {
				ShowForceDialog();
				ecLogUtil.ecLogDebug(TAG, UPDATE_TYPES[0]);
			} else if (Update_Type.equals(UPDATE_TYPES[1])) {
				ShowFoundDialog();
				ecLogUtil.ecLogDebug(TAG, UPDATE_TYPES[1]);
			} else if (Update_Type.equals(UPDATE_TYPES[2])) {
				ShowNoNewUpdateDialog();
				ecLogUtil.ecLogDebug(TAG, UPDATE_TYPES[2]);
			} else {
				NetWorkFailed();
				ecLogUtil.ecLogDebug(TAG, UPDATE_TYPES[3]);
			}
			// Released after the dispatch, which only posts work to the UI thread and does not
			// wait for the user.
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
	 * Joins lines without separators and always closes the stream. A read that fails partway
	 * throws, so part of a body is never taken for the whole.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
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
			CheckForUpdates();
		}
	};
	
	private void ShowForceDialog(){
		EW4Activity.GetActivity().runOnUiThread( new Runnable() {
			public void run(){
				ForceUpdateDialog();
			}
		});
	}
	
	private void ShowFoundDialog(){
		EW4Activity.GetActivity().runOnUiThread( new Runnable() {
			public void run(){
				FoundUpdateDialog();
			}
		});
	}
	
	private void ShowNoNewUpdateDialog(){
		EW4Activity.GetActivity().runOnUiThread( new Runnable() {
			public void run(){
				NoNewUpdateDialog();
			}
		});
	}
	
	/**
	 * Failure only starts the game; no dialog is shown.
	 */
	private void NetWorkFailed(){
		EW4Activity.GetActivity().runOnUiThread( new Runnable() {
			public void run(){
				mCallBack.startShowGame();
			}
		});
	}
	

	private void ShowLoadingDialog(){
		EW4Activity.GetActivity().runOnUiThread( new Runnable() {
			public void run(){
				LoadingDialog();
			}
		});
	}
	
	/**
	 * Not cancelable and both buttons exit, so startShowGame is never reached from a forced
	 * update.
	 */
	private void ForceUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(EW4Activity.GetContext());
		builder.setMessage(Update_Content);
		builder.setTitle("发现新版本");
		builder.setCancelable(false);
		builder.setPositiveButton("更新",
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ecNative.showWebsite(downloadUrl);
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
	
	/**
	 * The negative button starts the game; the positive one opens downloadUrl and exits.
	 */
	private void FoundUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EW4Activity.GetContext());
		builder.setMessage(Update_Content);
		builder.setTitle("发现新版本");
		builder.setCancelable(false);
		builder.setPositiveButton("更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ecNative.showWebsite(downloadUrl);
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mCallBack.startShowGame();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	

	/**
	 * Builds the dialog once; each show starts a 30 s timer thread that hides it if the check has
	 * not already.
	 */
	private void LoadingDialog(){
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(EW4Activity.GetContext());
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("正在检查更新.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
			
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					HideLoadingDialog();
				}
			}).start();
		}
	}
	
	/**
	 * Posts the dismissal without waiting; once one hide clears the field, a later one does
	 * nothing.
	 */
	private void HideLoadingDialog() {
		EW4Activity.GetActivity().runOnUiThread( new Runnable() {
			public void run(){
				if(mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}
		});
	}
	
	private void NoNewUpdateDialog(){
		mCallBack.startShowGame();
	}
}
