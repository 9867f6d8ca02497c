/*
 * Reports a completed purchase to a web server by building a query URL and loading it in an
 * offscreen WebView. UploadOrder reads shared static state from EW4Activity: device id, API level,
 * redirect host, package name and version. It adds a timestamp, the device model and the serial.
 * GetOSVersion and GetPurchaseID turn the numeric API level and purchase index into readable
 * labels.
 */
package com.lanmerix.ew4hd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ecUploadOrder {

	private Activity mContext;

	public ecUploadOrder(Activity context)
	{
		mContext = context;
		System.out.println( mContext);
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void UploadOrder(int  Purchase_Index, String ORDER_ID,String PayWay){

		System.out.println("app_Handle UploadOrder");
		
		// Fields are zero-padded and use a 24-hour clock, so two in the afternoon reads as 14.
		SimpleDateFormat  df = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.CHINESE);
		String getTime= df.format(new Date());
		
		String model= Build.MODEL.trim(); 
		// Stays the literal text "null" below API 9, where Build.SERIAL is not available.
		String SerialNumber="null";
        if(EW4Activity.GetVersion>=Build.VERSION_CODES.GINGERBREAD)
        {
        	SerialNumber =android.os.Build.SERIAL;
        }
		
		String webserver="http://www.server.example";
		if(EW4Activity.isRedirect.indexOf("no")==-1){	webserver="http://"+EW4Activity.isRedirect;	}
		EW4Activity.openUrl = webserver+"/Begin/index.aspx?device="+EW4Activity.ANDROID_ID+"&os="+GetOSVersion(EW4Activity.GetVersion)+
							 "&time="+getTime+"&purchase="+GetPurchaseID(Purchase_Index)+"&type="+model+
							 "&app="+EW4Activity.PACKAGE_NAME +":"+EW4Activity.VersionName+"&SNum="+SerialNumber+"&order="+ORDER_ID+"&payway="+PayWay;
		

		// The WebView is never attached to a layout; loadUrl alone issues the request, and it must
		// be created on a thread with a Looper, normally the UI thread.
		WebView webView= new WebView(EW4Activity.Main_context);
		webView.loadUrl(EW4Activity.openUrl);
		System.out.println("Open WebView:"+EW4Activity.openUrl);
	}

	
	   /**
	    * Maps an API level to a label; unlisted levels, such as 9 or anything from 21 up, fall
	    * through to the bare number, so 21 becomes "21".
	    */
	   private static String GetOSVersion(int APIversion){
			String OS_Version ="";
			 switch(APIversion){			       	 
		       	 case 8:
		       		 OS_Version ="Android_2.2";
		       	 break;
		       	 case 10:
		       		 OS_Version ="Android_2.3";
		       	 break;
		       	 case 11:
		       		OS_Version ="Android_3.0";
		       	 break;
		       	 case 12:
			       	OS_Version ="Android_3.1";
			       break;	
		       	 case 13:
				    OS_Version ="Android_3.2";
				 break;	
		       	case 14:
			        OS_Version ="Android_4.0";
			     break;	
		       	case 15:
			        OS_Version ="Android_4.0.3";
				     break;	
				case 16:
				    OS_Version ="Android_4.1";
					 break;	
				case 17:
				    OS_Version ="Android_4.2";
					 break;	
				case 18:
				    OS_Version ="Android_4.3";
					 break;	
				case 19:
				    OS_Version ="Android_4.4";
					 break;
				case 20:
			       	OS_Version ="Android_L";
			    break;
		       	 default:
		       		OS_Version =""+APIversion;
				 break;	
		       }			
			
			
			return OS_Version;
		}
		/**
		 * Maps purchase indexes 0 to 6 to product names; any other index, e.g. 7 or -1, is sent as
		 * its number.
		 */
		private static String GetPurchaseID(int Purchase_Index){
			String Purchase_id="";

			switch(Purchase_Index){			       	 
	       	 case 0:
	       		 Purchase_id="Medal_120";
	       	 break;
	       	 case 1:
	       		 Purchase_id="Medal_600";
	       	 break;
	       	 case 2:
	       		 Purchase_id="Medal_1800";
	       	 break;
	       	 case 3:
	       		 Purchase_id="Medal_3000";
	       	 break;
	       	 case 4:
	       		 Purchase_id="Royal_4";
	       	 break;
	       	case 5:
	       		 Purchase_id="Royal_8";
		   	 break;
	       	case 6:
	       		Purchase_id="SLOT";
		   	 break;       	   
	       	 default:
	       		Purchase_id=""+Purchase_Index;
			 break;	
	       }			
			
			return Purchase_id;
		}
	
	
	
	
}
