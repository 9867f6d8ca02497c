/*
 * Reacts to connectivity broadcasts. When an active network exists it starts a background thread
 * running Redirect.CheckRedirect; otherwise it only logs.
 */
package com.lanmerix.redirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//获取网络连接信息
		NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
		//判断是否有可用网络
		if(mNetworkInfo!=null){
			System.out.println("Network isConnected");
			// A new thread per broadcast, so several quick connectivity changes can run checks at
			// the same time.
			new Thread(Redirect.CheckRedirect).start();
		}else{
			System.out.println("Network not Connected");
		}
	}

}
