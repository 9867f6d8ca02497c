/*
 * A Handler that, on message code 5, shows a non-cancelable indeterminate progress dialog over the
 * activity. It then starts a thread that closes the dialog after ten seconds.
 */
package com.lanmerix.ew4hd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public class ecService extends Handler {

	private ProgressDialog dialog;


	public ecService(Activity context)
	{

		mContext=(EW4Activity)context;

	}
	private void ShowProgressDialog() {
		dialog = ProgressDialog.show(mContext, "Waiting",
					"Get information from Server...", true, false);

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						// 10000 ms keeps the dialog up for ten seconds unless it is closed
						// earlier.
						sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					dialog.dismiss();
				}
			};
			thread.start();

	}
	
	public void HideProgressDialog(){
		dialog.dismiss();
	}
	
	/**
	 * Static, so every instance shares the activity passed to the most recent constructor call.
	 */
	private static EW4Activity mContext ;
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 5:

			ShowProgressDialog();
			break;

		}
	}
}
