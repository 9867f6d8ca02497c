package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 360 game SDK's entry point (a billing and sign-in service, not rebuilt here).
 * Every pay call answers unpaid, in the SDK's callback form {"error_code":…,"error_msg":…};
 * only a test's own call to setPayAnswer gives the next pay call another answer.
 */
public class Matrix {
	private static String nextPayAnswer;

	public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
		callback.onFinished(answer(0, "stand-in of the 360 game SDK started"));
	}

	/**
	 * Starts no activity and calls back at once, unlike the 360 SDK, whose pay call opens its own
	 * activity and answers only when the player leaves it.
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		String data = nextPayAnswer;
		nextPayAnswer = null;
		if (data == null) {
			Bundle extras = intent.getExtras();
			data = answer(1, "unpaid: " + extras.getString("product_name") + " (" + extras.getString("amount") + ")");
		}
		callback.onFinished(data);
	}

	/** For tests: the answer of the next pay call only. */
	public static void setPayAnswer(String data) {
		nextPayAnswer = data;
	}

	private static String answer(int errorCode, String errorMsg) {
		try {
			return new JSONObject().put("error_code", errorCode).put("error_msg", errorMsg).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
