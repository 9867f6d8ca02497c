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
    private List<Redirect> fixiaps;
    //每一个redirect节点
    private Redirect redirect;
    private String tempStr;
    //当前节点已读到的文本，SAX可能分几次送来
    private String tempValue;

    public List<Redirect> getPersons() {
        return fixiaps;
    }

    public void setPersons(List<Redirect> fixiaps) {
        this.fixiaps = fixiaps;
    }

    @Override
    public void startDocument() throws SAXException {
        fixiaps = new ArrayList<Redirect>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if (IDSTRING.equals(localName)) {
            redirect = new Redirect();
        }
        tempStr = localName;
        tempValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        if(redirect != null) {
            tempValue += new String(ch, start, length);
            if (IS_CHANGE.equals(tempStr)) {
                redirect.setChange(tempValue);
            } else if (NEW_DOMAIN.equals(tempStr)) {
                redirect.setRedirect(tempValue);
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        if (IDSTRING.equals(localName) && redirect != null) {
            fixiaps.add(redirect);
            redirect = null;
        }
        tempStr = null;
    }

}
