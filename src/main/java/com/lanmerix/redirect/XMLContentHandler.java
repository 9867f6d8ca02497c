/*
 * A SAX handler that turns each redirect element into a Redirect object holding the text of its
 * change and domain children. startDocument resets the list, and startElement opens a new object
 * and tracks the current tag. characters appends text and writes it into the open object.
 * endElement adds the finished object to the list.
 */
package com.lanmerix.redirect;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {

    private static final String IDSTRING = "redirect";
    private static final String IS_CHANGE = "change";
    private static final String NEW_DOMAIN = "domain";

    //存放整个文档节点的列表对象
    private List<Redirect> redirects;
    //每一个redirect节点
    private Redirect redirect;
    private String currentTag;
    //当前节点已读到的文本，SAX可能分几次送来
    private String currentText;

    public List<Redirect> getRedirects() {
        return redirects;
    }

    public void setRedirects(List<Redirect> redirects) {
        this.redirects = redirects;
    }

    @Override
    public void startDocument() throws SAXException {
        redirects = new ArrayList<Redirect>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        // Matching uses localName, which the parser fills in only when it is namespace-aware.
        if (IDSTRING.equals(localName)) {
            redirect = new Redirect();
        }
        currentTag = localName;
        currentText = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Text outside a redirect element is ignored.
        if(redirect != null) {
            // Text is accumulated and rewritten on every chunk, so a domain delivered as "exa"
            // then "mple" ends as "example".
            currentText += new String(ch, start, length);
            if (IS_CHANGE.equals(currentTag)) {
                redirect.setChange(currentText);
            } else if (NEW_DOMAIN.equals(currentTag)) {
                redirect.setRedirect(currentText);
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        if (IDSTRING.equals(localName) && redirect != null) {
            redirects.add(redirect);
            redirect = null;
        }
        // Clearing the tag keeps whitespace after a closing child from overwriting change or
        // domain.
        currentTag = null;
    }

}
