/*
 * Downloads an XML list of entries from the game's server and parses it with SaxReadXml. For each
 * entry whose device field contains the given id, it copies four integer grants into static fields
 * of EW4Activity and calls ShowGetDataSuccess. Network, I/O and parse errors are only printed.
 */
package com.lanmerix.saxXML;

import android.test.AndroidTestCase;

import com.lanmerix.ew4hd.EW4Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class adamosunFixIAP extends AndroidTestCase{

	public void testSaxXml(String android_id) {
		try {
			String webserver="http://www.server.example";
			// Same host choice as the order upload: isRedirect replaces the default host unless it
			// contains "no".
			if(EW4Activity.isRedirect.indexOf("no")==-1){	webserver="http://"+EW4Activity.isRedirect;	}
	        URL url = new URL(webserver+"/Service/fixiap_ew4.xml");
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        InputStream inputStream = conn.getInputStream();
	        
			List<FixIAP> fixiaplist = SaxReadXml.saxXml(inputStream);
			
			for (Iterator<FixIAP> iterator = fixiaplist.iterator(); iterator.hasNext();) {
				FixIAP fixiap = (FixIAP) iterator.next();
				
				// A substring test, so an entry listing several ids matches any of them, and when
				// several entries match, the last one's values remain.
				if(fixiap.getDevice().indexOf(android_id)>=0){
					 System.out.println("Check Success");
					 
					 EW4Activity.getNum_Add=Integer.parseInt(fixiap.getNum_Add());
					 EW4Activity.getSlot_Unlock=Integer.parseInt(fixiap.getSlot_Unlock());
					 EW4Activity.getNum_Count=Integer.parseInt(fixiap.getNum_Count());
					 EW4Activity.getEmblem_Add=Integer.parseInt(fixiap.getEmblem_Add());

					 EW4Activity.ShowGetDataSuccess();
				}
			}
	        
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

}
