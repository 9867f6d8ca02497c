/*
 * Parses XML describing fix_info records into a list of FixIAP objects, with two independent entry
 * points that share no state. The stream overload drives a namespace-aware SAX parser and returns
 * whatever XMLContentHandler collected from the parse events. The string overload builds a full
 * DOM instead, finds every fix_info element and passes each one to getFixIAP, which reads six
 * child tags through getTagValue.
 */
package com.lanmerix.saxXML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 解析xml，读取fix_info对应的内容
 */ 
class SaxReadXml {
    /**
     * 使用SAX解析xml
     * @param inStream    xml文件对应的输入流
     * @return          保存了FixIAP信息的List集合
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    static List<FixIAP> saxXml(InputStream inStream) throws ParserConfigurationException,
            SAXException, IOException{
        /*
         * 获得factory对象
         */
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        saxFactory.setNamespaceAware(true);

        /*
         * 获得SAX解析器对象
         */
        SAXParser parser = saxFactory.newSAXParser();

        /*
         * 创建解析器事件处理器(Handler)对象
         */
        XMLContentHandler handler = new XMLContentHandler();
        
        /*
         * 通知SAX解析器使用handler对xml文件进行解析
         */
        parser.parse(inStream,handler);
        
        /*
         * 将获得的列表信息返回
         */
        return handler.getPersons();
    }

    static List<FixIAP> saxXml(String xml) throws ParserConfigurationException,
            IOException, SAXException {

        // The bytes use the platform default encoding, and the parser then decodes them according
        // to the XML declaration or as UTF-8.
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());

        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder dombuilder = domfac.newDocumentBuilder();
        Document doc = dombuilder.parse(inputStream);

        // Matches fix_info elements at any depth in document order, so the list keeps that order;
        // a document with none yields an empty list.
        NodeList nodeList = doc.getElementsByTagName("fix_info");

        List<FixIAP> fixIAPs = new ArrayList<FixIAP>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            FixIAP p = getFixIAP(nodeList.item(i));
            fixIAPs.add(p);
        }
        return fixIAPs;
    }

    private static FixIAP getFixIAP(Node node) {
        FixIAP fixIAP = new FixIAP();
        // A node that is not an element still produces a FixIAP, with every field left at its
        // default.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            fixIAP.setPackage_name(getTagValue("package_name", element));
            fixIAP.setDevice(getTagValue("device_check", element));
            fixIAP.setEmblem_Add(getTagValue("emblem_add", element));
            fixIAP.setNum_Add(getTagValue("num_add", element));
            fixIAP.setSlot_Unlock(getTagValue("slot_unlock", element));
            fixIAP.setNum_Count(getTagValue("num_count", element));
        }
        return fixIAP;
    }

    private static String getTagValue(String tag, Element element) {
        // Returns the value of the first child, normally its text, of the first descendant element
        // with this tag; the tag must exist and have a child, otherwise a null item makes the
        // chain throw NullPointerException.
        return element.getElementsByTagName(tag).item(0).getChildNodes()
                .item(0).getNodeValue();
    }

}
