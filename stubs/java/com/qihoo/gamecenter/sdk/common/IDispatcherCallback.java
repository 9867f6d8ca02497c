package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the 360 game SDK's callback (a billing and sign-in service, not rebuilt here).
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
