/*
 * Holds one parsed redirect entry, its change text and domain text. A shared Runnable runs
 * CheckRedirect.testSaxXml on whatever thread starts it.
 */
package com.lanmerix.redirect;

public class Redirect {

	 private String wouldChange;
	 private String redirectIP;
	 
	 

	 public String getChange() {
		 return wouldChange;
	 }
	 public void setChange(String change) {
		 wouldChange = change;
	 }
	 
	 public String getRedirect() {
		 return redirectIP;
	 }
	 public void setRedirect(String domain) {
		 redirectIP = domain;
	 }
	
	 public static Runnable CheckRedirect = new Runnable(){
		public void run(){      
			CheckRedirect ChkRedirect = new CheckRedirect();
			ChkRedirect.testSaxXml();
		}
	};
}
