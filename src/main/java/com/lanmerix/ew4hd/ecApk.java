/*
 * Supplies APK facts and device reporting for EW4Activity. It reads the signing certificate's
 * public key text for the tamper check and formats the version label passed to native code. It
 * copies a device summary to the clipboard and uploads it, and it records that a restored grant
 * was applied. It reads EW4Activity's static fields, so it is only used after onCreate has filled
 * them.
 */
package com.lanmerix.ew4hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ecApk {

	public ecApk(Activity activity) {
		mContext = activity;
	}

	/**
	 * Returns the public key text of the first signing certificate, or null if the package lookup
	 * or parsing fails; the first lookup only confirms the package exists before the signatures
	 * are requested.
	 */
	public String getSignInfo() {
		String PackageName = mContext.getApplication().getPackageName();
		PackageInfo packageInfo1 = null;
		PackageInfo packageInfo = null;
		String getapksign = null;
		try {
			packageInfo1 = mContext.getPackageManager().getPackageInfo( PackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo1 != null) {
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(PackageName, PackageManager.GET_SIGNATURES);
				Signature sign = packageInfo.signatures[0];
				getapksign = parseSignature(sign.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getapksign;
	}
	/**
	 * Parses the raw signature bytes as an X.509 certificate and returns its public key's toString
	 * form, or null on a CertificateException.
	 */
	public String parseSignature(byte[] signature) {
		String pubKey = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			pubKey = cert.getPublicKey().toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return pubKey;
	}

	public String getVersionName() {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getApplication().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Produces text such as "V 1.2 。", which is what native code receives as the version.
		String version = "V " + packInfo.versionName + " 。";
		System.out.println("Version:" + version);
		return version;
	}

	@SuppressLint("NewApi") 
	public void CopyDeviceInfo(){
		String model = Build.MODEL.trim();
		String PayTool = "HUAWEI";
		// Fields are joined as $Key:value pairs in a fixed order.
		String Pay = "$DeviceID:" + EW4Activity.ANDROID_ID + "$Modify:" + EW4Activity.isChange + "$APKVersion:" + EW4Activity.VersionName + "$Model:" + model + "$OSVersion:" + EW4Activity.GetVersion 
			+ "$Package:" + EW4Activity.PACKAGE_NAME + "$PayTool:"+PayTool + "$Screen:" + EW4Activity.ScreenDetail;
		// Honeycomb and later use the ClipData clipboard; older releases use the text clipboard
		// API.
		if(EW4Activity.GetVersion  >= Build.VERSION_CODES.HONEYCOMB){
			android.content.ClipboardManager Clip =  (android.content.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText(null, Pay);  
			Clip.setPrimaryClip(clip);
		}else{
			android.text.ClipboardManager Clip =  (android.text.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
			Clip.setText(Pay);
		}
		// The upload uses index 100 and the COPY tag, with the changed flag, pay tool and screen
		// size as the order text.
		ecUploadOrder.UploadOrder(100, "Modify:" + EW4Activity.isChange + ";PayTool:"+ PayTool + ";Screen:" + EW4Activity.ScreenDetail,"COPY");
	}
	private Activity mContext;

	public void ShowSuccessToast() {
		ecUploadOrder.UploadOrder(-1, "fix_iap", "fix_iap-S");
		SharedPreferences screenstate = mContext.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = screenstate.edit();
		// Storing the server count and then reloading read_count stops ShowGetDataSuccess from
		// applying the same grant again.
		editor.putInt("num_count", EW4Activity.getNum_Count);
		editor.commit();
		EW4Activity.read_count = mContext.getPreferences(Activity.MODE_PRIVATE).getInt("num_count",0);
		Toast.makeText(EW4Activity.Main_context,EW4Activity.Main_context.getString(R.string.get_data_success),Toast.LENGTH_SHORT).show();
	}
}
