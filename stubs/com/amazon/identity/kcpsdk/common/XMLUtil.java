// Stand-in for the device auth SDK's XML utilities: an element's text and its first child element of a name.
package com.amazon.identity.kcpsdk.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XMLUtil {
    private XMLUtil() {
    }

    public static String getTextContent(Element element) {
        return element == null ? null : element.getTextContent();
    }

    public static Element getChildElement(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }
}
