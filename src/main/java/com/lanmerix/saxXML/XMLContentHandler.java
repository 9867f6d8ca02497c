/*
 * Builds a list of FixIAP objects from a SAX parse. Each fix_info element starts a new FixIAP, the
 * text inside its known child elements goes to the matching setter, and the closing fix_info adds
 * the object to the list. Elements are matched by localName, which SAX fills in only when the
 * parser is namespace-aware.
 */
package com.lanmerix.saxXML;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {

    private static final String IDSTRING = "fix_info";
    private static final String PACKAGE_NAME = "package_name";
    private static final String DEVICE_CHECK = "device_check";
    private static final String EMBLEM_ADD = "emblem_add";
    private static final String NUM_ADD = "num_add";
    private static final String SLOT_UNLOCK = "slot_unlock";
    private static final String NUM_COUNT = "num_count";

    //存放整个文档节点的列表对象
    private List<FixIAP> fixiaps;
    //每一个fix_info节点
    private FixIAP fixiap;
    /**
     * Local name of the element whose text is being read; it becomes null after any closing tag,
     * so text between elements is never assigned to a field.
     */
    private String tempStr;
    //当前节点已读到的文本，SAX可能分几次送来
    private String tempValue;

    /**
     * Null until a parse has reached startDocument.
     */
    public List<FixIAP> getPersons() {
        return fixiaps;
    }

    @Override
    public void startDocument() throws SAXException {
        fixiaps = new ArrayList<FixIAP>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if (IDSTRING.equals(localName)) {
            fixiap = new FixIAP();
        }
        tempStr = localName;
        tempValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        if(fixiap != null) {
            // The setter runs on each chunk with all the text so far, so its last call holds the
            // whole value: "900" sent as "9" then "00" sets numAdd to "9" and then to "900".
            tempValue += new String(ch, start, length);
            if (PACKAGE_NAME.equals(tempStr)) {
                fixiap.setPackage_name(tempValue);
            } else if (DEVICE_CHECK.equals(tempStr)) {
                fixiap.setDevice(tempValue);
            } else if (EMBLEM_ADD.equals(tempStr)) {
                fixiap.setEmblem_Add(tempValue);
            } else if (NUM_ADD.equals(tempStr)) {
                fixiap.setNum_Add(tempValue);
            } else if (SLOT_UNLOCK.equals(tempStr)) {
                fixiap.setSlot_Unlock(tempValue);
            } else if (NUM_COUNT.equals(tempStr)) {
                fixiap.setNum_Count(tempValue);
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        if (IDSTRING.equals(localName) && fixiap != null) {
            fixiaps.add(fixiap);
            fixiap = null;
        }
        tempStr = null;
    }

}
