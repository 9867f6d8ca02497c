package com.lanmerix.redirect;

public class Redirect {

	 private String wouldChange;
	 private String redirectIP;
	 
	 

	 public String getChange() {
		 return wouldChange;
	 }
	 public void setChange(String id) {
		 wouldChange = id;
	 }
	 
	 public String getRedirect() {
		 return redirectIP;
	 }
	 public void setRedirect(String name) {
		 redirectIP = name;
	 }
	
	 public static Runnable CheckRedirect = new Runnable(){
		public void run(){      
			CheckRedirect ChkRedirect = new CheckRedirect();
			ChkRedirect.testSaxXml();
		}
	};
}
