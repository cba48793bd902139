/*
 * Reads every /xml/ads/ad element of a response document and turns each into an
 * AdAdapterParameters added to the builder. parse uses the expression that compileExpressions
 * stores, so that step has to happen first. For each ad, the element's attributes are merged with
 * its child elements' texts, beacons children become a type-to-URL map, and a script under endcard
 * fills an endcard map; all three maps go to AdAdapterParameters.createFromValues. One failing ad
 * is counted and skipped so the rest still load.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the parsing of the xml node /xml/ads/ad
 */
public class AdAdapterParametersParser extends ResponseParser.Component {

    private static final String TAG = "ResponseParser.Component." + AdAdapterParametersParser.class.getSimpleName();
    /**
     * Compiled once and reused on every call to parse.
     */
    private XPathExpression xPathExpression;

    public AdAdapterParametersParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/ads/ad");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            NodeList xmlList = (NodeList) xPathExpression.evaluate(document, XPathConstants.NODESET);
            // Counts ads whose parsing threw any exception, such as a bad Base64 payload.
            int failed = 0;
            for (int i = 0; i < xmlList.getLength(); i++) {
                try {
                    Node node = xmlList.item(i);
                    // This map is extended with child element texts below, so a child element with
                    // the same name as an attribute overwrites the attribute's value.
                    HashMap<String, String> attributes = getAttributes(node);

                    // beacon URLs from <beacons/>, keyed by each child's "type" attribute
                    HashMap<String, String> beacons = new HashMap<String, String>();

                    // script from <endcard/>
                    HashMap<String, String> endcard = new HashMap<String, String>();
                    NodeList childNodes = node.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {

                        Node nodeC = childNodes.item(j);
                        String nodeName = nodeC.getNodeName();

                        // Beacons
                        if (nodeName.equals("beacons")) {
                            // Only element children count, so whitespace text nodes are skipped; a
                            // beacon without a type attribute is stored under a null key, and two
                            // beacons of the same type keep the last.
                            NodeList grandChild = nodeC.getChildNodes();
                            for (int k = 0; k < grandChild.getLength(); k++) {
                                Node nodeGC = grandChild.item(k);
                                if (nodeGC.getNodeType() == Node.ELEMENT_NODE) {
                                    HashMap<String, String> beaconAtt = getAttributes(nodeGC);
                                    beacons.put(beaconAtt.get("type"), nodeGC.getTextContent().trim());
                                }
                            }
                        }
                        // Endcard
                        else if (nodeName.equals("endcard")) {
                            NodeList grandChild = nodeC.getChildNodes();
                            for (int k = 0; k < grandChild.getLength(); k++) {
                                Node nodeGC = grandChild.item(k);
                                // If there are several script children, the last one wins;
                                // encoded="1" means Base64, decoded into a String with the
                                // platform's default charset.
                                if (nodeGC.getNodeName().equals("script")) {
                                    String scriptText = nodeGC.getTextContent().trim();
                                    String encoded = getAttributes(nodeGC).get("encoded");
                                    if (encoded != null && encoded.equals("1")) {
                                        scriptText = new String(Base64.decode(scriptText, Base64.DEFAULT));
                                    }
                                    endcard.put("script", scriptText);
                                }
                            }
                        }
                        // everything else
                        else {
                            // Text nodes directly under the ad are ignored, while each other
                            // element's text is stored under its tag name, with script text
                            // decoded before trimming.
                            if (nodeC.getNodeType() == Node.ELEMENT_NODE) {
                                String text = nodeC.getTextContent();
                                if (nodeName.equals("script")) {
                                    String encoded = getAttributes(nodeC).get("encoded");
                                    if (encoded != null && encoded.equals("1")) {
                                        text = new String(Base64.decode(text, Base64.DEFAULT));
                                    }
                                }
                                attributes.put(nodeName, text.trim());

                            }
                        }
                    }
                    // Reached only when the whole ad parsed, so a failed ad adds nothing partial
                    // to the builder.
                    AdAdapterParameters params = AdAdapterParameters.createFromValues(attributes, beacons, endcard);
                    builder.addAdAdapterParameters(params);
                } catch (Exception ex) {
                    failed++;
                }
            }
            if (failed > 0)
                FuseLog.e(TAG, "Failed to parse " + failed + "<ad> elements");
        } catch (XPathExpressionException e) {
            // Evaluation runs before the loop, so when it fails no ad at all is added.
            FuseLog.e(TAG, "Could not parse AdAdapterParametersParser", e);
        }
    }
}
