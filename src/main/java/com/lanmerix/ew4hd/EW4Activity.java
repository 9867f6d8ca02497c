/*
 * Hosts a native game on an OpenGL surface and bridges the native code to Android services: screen
 * sizing, audio, in-app payment, tamper detection and device reporting. onCreate builds the helper
 * objects, hands paths and device IDs to native code, checks the APK signature, starts the payment
 * SDK and begins polling for purchase requests. Purchases flow from native code through
 * InAppPurchase and java_iap, which fill static product fields and raise a flag. A 50 ms
 * main-thread loop sees the flag and opens the payment screen, and mPayCallback reports success
 * back to the native thread. Most state is static, so the static entry points assume onCreate has
 * already run.
 */
package com.lanmerix.ew4hd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanmerix.redirect.ConnChangeReceiver;
import com.lanmerix.redirect.Redirect;
import com.lanmerix.saxXML.adamosunFixIAP;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class EW4Activity extends Activity {
	private static final String TAG = "LANMERIX";
	public String mPackageName;
	static ecApk apkinfo;
	/**
	 * Set by InAppPurchase or java_iap, then passed to the order upload and to PurchaseSuccess; it
	 * stays -1 until the first purchase request.
	 */
	static int Purchase_Index = -1; // 購買
	/**
	 * Set to 1 by java_iap for indices 0 to 6 and cleared by the polling runnable once payment is
	 * opened; any other index leaves it 0, so no payment screen appears.
	 */
	private static int Purchase_Clicck = 0;
	public static int ADD_SERVER = 0;
	public static int GetVersion;
	/**
	 * Becomes "Yes" when the signature check in onCreate fails, and is reported in the device info
	 * and the COPY upload.
	 */
	static String isChange = "No";
	/**
	 * Width and height joined by "x", for example "1280x720", and included in device reports.
	 */
	static String ScreenDetail = "";
	public static String ANDROID_ID;
	public static String PACKAGE_NAME;
	public static String SERIAL_NUM;
	public static String SET_ORDER_ID;
	public static String GET_TYPE;
	public static String isRedirect = "no";
	public static String openUrl;
	public static Context Main_context;
	public static int getSlot_Unlock, getEmblem_Add, getNum_Add;
	/**
	 * ShowGetDataSuccess compares this with read_count, so a server grant is applied only while it
	 * exceeds the stored count.
	 */
	public static int getNum_Count;

	static View mDecorView;

	private static String Price360 = "";
	private static String Productname360 = "";
	private static String Productid360 = "";
	static ecUploadOrder mUploadOrder;

	private static native void nativeShowOSError(boolean isError);

	private static native void DeviceBackKey();

	private static native void SetMacAddress(String MAC_ADDRESS);

	private static native void SetAndroidID(String ANDROID_ID);

	private static native void CallNativeError();

	public native String SignString();

	private static native void PurchaseSuccess(int index);

	/**
	 * Runs on the main thread; static callers post numbered messages here: 0 copies device info, 1
	 * records a restored grant, and 2 and 3 upload the current order under different tags.
	 */
	public static Handler app_Handle = new Handler() {		
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {
			case 0:
				apkinfo.CopyDeviceInfo();
				System.out.println("app_Handle CopyDeviceInfo");
				break;
			case 1:
				apkinfo.ShowSuccessToast();			
				System.out.println("app_Handle CopyDeviceInfo");
				break;
			case 2:
				ecUploadOrder.UploadOrder(Purchase_Index, SET_ORDER_ID, "360");
				break;
			case 3:
				ecUploadOrder.UploadOrder(Purchase_Index, SET_ORDER_ID, "360-S");
				break;

			default:
				break;
			}
		}
	};

	private static ecService mService;

	/**
	 * Called from mPayCallback when error_code is 0: it uploads the order through message 3 and
	 * then reports the index to native code on the GL thread, so mGLView must already exist.
	 */
	public static void ResPurchase() { // 購買成功    
		Message msg_upload = new Message();
		msg_upload.what = 3;
		msg_upload.obj = 3;
		app_Handle.sendMessage(msg_upload);
		
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				PurchaseSuccess(Purchase_Index);
			}
		});
	}

	private static ecGLSurfaceView mGLView;
	private static ecMusic backgroundMusicPlayer;
	private static ecSound soundPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These helpers must exist before setPackageName, which reads apkinfo for the version
		// name.
		apkinfo = new ecApk(this);
		mUploadOrder = new ecUploadOrder(this);
		mService = new ecService(this);     
		GetVersion = Build.VERSION.SDK_INT;
		// Only older releases are forced to landscape here.
		if (GetVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 設定橫屏
		}
		ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Both native setters receive the Android ID.
		SetAndroidID(ANDROID_ID);
		SetMacAddress(ANDROID_ID);
		PACKAGE_NAME = getApplication().getPackageName();
		setPackageName(PACKAGE_NAME);
		setContentView(R.layout.main);
		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int about_Real_height = metric.heightPixels;

		int width;
		int height;

		// Before KitKat the usable metrics are taken. A 1024-wide screen reporting a height above
		// 600 and up to 768 is treated as 768 tall, so 1024x720 gives 768.
		if (GetVersion < Build.VERSION_CODES.KITKAT) {
			width = metric.widthPixels; // 屏幕實際寬度
			height = metric.heightPixels; // 應用區域的高度
			if (width == 1024) {
				if (height > 600 && height <= 768) {
					about_Real_height = 768 ;
				}
			}
		}else{
			mDecorView = getWindow().getDecorView();
			hideSystemUI();
			Point outSize = new Point();
			display.getRealSize(outSize);
			width = outSize.x;
			height = outSize.y;
			about_Real_height = height;
			mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
		            Window mWindow = getWindow();
		            mWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
		            		WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            mWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
		            		WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							hideSystemUI();
						}
						}, 3000);
				}
			});
		}

		ScreenDetail = width + "x" + height;
		backgroundMusicPlayer = new ecMusic(this);
		soundPlayer = new ecSound(this);
		Main_context = this;
		// The surface replaces the layout set earlier and receives both the measured height and
		// the adjusted height.
		mGLView = new ecGLSurfaceView(this, width, height,about_Real_height, 0);
		setContentView(mGLView);
	     String SignInfo = apkinfo.getSignInfo();
	     // If the public key text of the APK signature does not contain the string the native code
	     // expects, native code is told of the error and the install is marked as changed.
	     if (SignInfo.indexOf(SignString())==-1){
	    	 CallNativeError();
	    	 isChange = "Yes";
	     }
		Matrix.init(this, true, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				Log.d(TAG, "matrix startup callback,result is " + data);
			}

		});

		// Starts the 50 ms purchase-flag poll on this activity's handler.
		handler.post(runnable);
		new Thread(Redirect.CheckRedirect) .start();
		// Loads the last applied grant count, so grants that were already restored are not applied
		// again after a restart.
		read_count = getPreferences(MODE_PRIVATE).getInt("num_count", 0);
        connectionReceiver = new ConnChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, intentFilter);
	} // Oncreate

	/**
	 * Asks the service for data with message 5 and, in parallel, runs the XML fetch on a worker
	 * thread keyed by the Android ID.
	 */
	public static void GetDataFromServer() {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = "Information";
		mService.sendMessage(msg);		
		new Thread(AdamoSun_FixIAP).start();			
	}

	static Runnable AdamoSun_FixIAP = new Runnable(){
		public void run() {
			adamosunFixIAP fixIAP = new adamosunFixIAP();
			fixIAP.testSaxXml(ANDROID_ID);
		}
	};

	/**
	 * Applies a server grant through native FixIAP only when the server count exceeds the stored
	 * one. Message 1 then stores the new count, so with a stored 2 and a server 3 the grant runs
	 * once and the next call finds 3 < 3 false.
	 */
	public static void ShowGetDataSuccess(){
		if (read_count < getNum_Count) {
		FixIAP(getNum_Add, getEmblem_Add, getSlot_Unlock);
		mService.HideProgressDialog();
		Message msg = new Message();
		msg.what = 1;
		msg.obj = 1;
		app_Handle.sendMessage(msg);
		}
	}

	/**
	 * Posts to app_Handle so the clipboard copy and upload run on the main thread, whatever thread
	 * calls this.
	 */
	public static void ShowDeviceInfo(){
		Message msg = new Message();
		msg.what = 0;
		msg.obj = 0;
		app_Handle.sendMessage(msg);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Native code and music are paused together and resumed together in onResume.
		nativePause();
		pauseBackgroundMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nativeResume();
		resumeBackgroundMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the process is ended outright.
		if (connectionReceiver != null ) {
			unregisterReceiver(connectionReceiver);
		}
		System.exit(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
		}
	}

	/**
	 * Lets native code shut itself down before the process is killed.
	 */
	public static void JavaExit() {
		nativeDone();
		System.exit(0);
	}

	public static void InAppPurchase(int idx) {
		Purchase_Index = idx;
		java_iap(Purchase_Index);
	}

	private static native void nativePause();

	static native void nativeResume();

	private static native void nativeDone();


	private static native void FixIAP(int priceAdd, int emblemAdd, int Slot_Unlock);

	/**
	 * Maps a product index to the price, name and id sent to the payment screen. Index 0, for
	 * example, gives amount "200" and id "Medals120". Unknown indices change nothing and raise no
	 * flag.
	 */
	public static void java_iap(int idx) { // 呼叫購買的項目
		System.out.println("Purchase index:" + idx);
		Purchase_Index = idx;
		switch (Purchase_Index) {
		case 0:
			Price360 = "200";
			Productname360 = "120勋章";
			Productid360 = "Medals120";
			Purchase_Clicck = 1;
			break;
		case 1:
			Price360 = "800";
			Productname360 = "600勋章";
			Productid360 = "Medals600";
			Purchase_Clicck = 1;
			break;
		case 2:
			Price360 = "2000";
			Productname360 = "1800勋章";
			Productid360 = "Medals1800";
			Purchase_Clicck = 1;
			break;
		case 3:
			Price360 = "3000";
			Productname360 = "3000勋章";
			Productid360 = "Medals3000";
			Purchase_Clicck = 1;
			break;
		case 4:
			Price360 = "1500";
			Productname360 = "4枚皇家徽章";
			Productid360 = "Emblem4";
			Purchase_Clicck = 1;
			break;
		case 5:
			Price360 = "3000";
			Productname360 = "8枚皇家徽章";
			Productid360 = "Emblem8";
			Purchase_Clicck = 1;
			break;
		case 6:
			Price360 = "500";
			Productname360 = "1个将军席位";
			Productid360 = "Slot";
			Purchase_Clicck = 1;
			break;
		}
	}

	/**
	 * Both flags are ignored apart from rotate; the amount comes from the price that java_iap last
	 * set.
	 */
	protected void doSdkPay(boolean rotate, boolean fixPrice) {
		Intent intent = getPayIntent(rotate, Price360);
		intent.putExtra("function_code", 42);
		intent.putExtra("login_bg_transparent", true);
		Matrix.invokeActivity(this, intent, mPayCallback);
	}

	/**
	 * Builds the Bundle the payment container activity reads, using the product fields that
	 * java_iap last set.
	 */
	protected Intent getPayIntent(boolean rotate, String amount) {// 计费点设置在这里
		Bundle intentData = new Bundle();
		intentData.putBoolean("screen_orientation", rotate);
		intentData.putString("amount", amount);
		intentData.putString("rate", "2");
		intentData.putString("product_name", Productname360);
		intentData.putString("product_id", Productid360);
		intentData.putString("app_name", getString(R.string.app_name));
		intentData.putString("app_user_name", this.getString(R.string.pay_app_user_name));
		intentData.putString("app_user_id", "360UserId");
		intentData.putInt("chinaMobileMode", 0);
		intentData.putInt("chinaTeleMode", 0);
		Intent intent = new Intent(EW4Activity.this, ContainerActivity.class);
		intent.putExtras(intentData);

		return intent;
	}

	/**
	 * Uses Main_context, so it needs onCreate to have run.
	 */
	public static void showWebsite(String urlText) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(urlText);
		intent.setData(content_url);
		Main_context.startActivity(intent);
	}

	public static void preloadBackgroundMusic(String path) {
		backgroundMusicPlayer.preloadBackgroundMusic(path);
	}

	public static void playBackgroundMusic(boolean isLoop) {
		backgroundMusicPlayer.playBackgroundMusic(isLoop);
	}

	public static void stopBackgroundMusic(boolean isLoop) {
		backgroundMusicPlayer.stopBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		backgroundMusicPlayer.pauseBackgroundMusic();
	}

	public static void resumeBackgroundMusic() {
		backgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static float getBackgroundMusicVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}

	public static void setBackgroundMusicVolume(float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}

	public static int playEffect(String path) {
		return soundPlayer.playEffect(path);
	}

	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}

	public static void preloadEffect(String path) {
		soundPlayer.preloadEffect(path);
	}

	public static void unloadEffect(String path) {
		soundPlayer.unloadEffect(path);
	}
	public static void stopAllEffects() {
		soundPlayer.stopAllEffects();
	}

	public static void end() {
		backgroundMusicPlayer.end();
		soundPlayer.end();
	} 

	 /**
	  * Receives the APK path, the data directory, the language folder name and the version text,
	  * in that order.
	  */
	 static native void nativeSetPaths(String apkFilePath,String dataPath,String models,String WritePath);

	protected void setPackageName(String pName) {
		mPackageName = pName;
		String apkFilePath = null;
		ApplicationInfo appInfo = null;
		PackageManager packMgmr = getApplication().getPackageManager();

		// A missing own package is treated as fatal, because native code cannot find its assets
		// without the APK path.
		try {
			appInfo = packMgmr.getApplicationInfo(pName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		apkFilePath = appInfo.sourceDir;
		String FilePath = appInfo.dataDir;
		LangDir = "zh_CN.lproj";
		VersionName = apkinfo.getVersionName();
		nativeSetPaths(apkFilePath,FilePath,LangDir,VersionName);		
	}     
	String LangDir = "";
	static String VersionName;
	static {
		System.loadLibrary("lanmerix");
	}      

	private Handler handler = new Handler();
	/**
	 * Polls the flag every 50 ms on the main thread, so a purchase request from static code opens
	 * the payment screen from this instance. It reposts itself forever, both before and after a
	 * purchase.
	 */
	private Runnable runnable = new Runnable() {
	public void run() {
		// 設置開啟
		if (Purchase_Clicck == 1) {
		doSdkPay(true, true);
		Purchase_Clicck = 0;
		}
		handler.postDelayed(this, 50);
	}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed: returning true stops the default finish, and native code
		// handles it on the GL thread.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		mGLView.queueEvent(new Runnable() {
		@Override
		public void run() {
		DeviceBackKey();
		}
		});
		result = true;
		} else {
		result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Parses the payment result JSON. Code 0 records the purchase and then falls through to show
	 * error_msg like codes 1, -1 and -2. Any other code or a parse failure leaves the flag false
	 * and shows the data-format toast.
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
	@Override
	public void onFinished(String data) {
	Log.d(TAG, "mPayCallback, data is " + data);
	boolean isCallbackParseOk = false;
	try {
	JSONObject jsonRes = new JSONObject(data);
	int errorCode = jsonRes.getInt("error_code");
	switch (errorCode) {
	case 0:
	ResPurchase();
	case 1:
	case -1:
	case -2:
	String errorMsg = jsonRes.getString("error_msg");
	String text = getString(R.string.pay_callback_toast, errorMsg);
	Toast.makeText(EW4Activity.this, text, Toast.LENGTH_SHORT).show();
	isCallbackParseOk = true;
	default:
		break;
	}// switch
	} catch (JSONException e) {
	e.printStackTrace();
	}// try
	if (!isCallbackParseOk) {
		String string = getString(R.string.data_format_error);
		int length = Toast.LENGTH_LONG;
		Toast.makeText(EW4Activity.this, string, length).show();
	}
	}// onFinished
	};
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void hideSystemUI() {
		// mDecorView is set only on KitKat and later, so this guard also avoids using it while it
		// is null.
		if (GetVersion >= Build.VERSION_CODES.KITKAT) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mDecorView.setSystemUiVisibility(uiOptions);
		}

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus, for example after the payment screen closes, restores immersive mode.
		if(hasFocus) {
			hideSystemUI();
		}
	}

	public boolean isLockScreenOn() {
	KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
	return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	ConnChangeReceiver connectionReceiver;
	public static int read_count = 0;
}
