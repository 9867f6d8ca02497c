/*
 * Fetches the redirect XML over HTTP, parses it with a namespace-aware SAX handler and stores the
 * chosen domain in EW4Activity.isRedirect. The chosen domain is the last entry whose change is
 * "yes" and that has a non-null redirect, or "no" when there is none. An IO or parse failure
 * prints its trace and leaves isRedirect unchanged, because the assignment comes after parsing.
 */
package com.lanmerix.redirect;

import com.lanmerix.ew4hd.EW4Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class CheckRedirect {

	public void testSaxXml() {
		try {
			URL url = new URL("http://www.server.example/Service/redirect_ew4.xml");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream inputStream = conn.getInputStream();

			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			XMLContentHandler handler = new XMLContentHandler();
			saxFactory.newSAXParser().parse(inputStream, handler);

			String domain = "no";
			List<Redirect> redirects = handler.getRedirects();
			for (Redirect redirect : redirects) {
				// Later matches overwrite earlier ones.
				if ("yes".equals(redirect.getChange()) && redirect.getRedirect() != null) {
					domain = redirect.getRedirect();
				}
			}
			EW4Activity.isRedirect = domain;
			System.out.println("Redirect:" + domain);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
}
