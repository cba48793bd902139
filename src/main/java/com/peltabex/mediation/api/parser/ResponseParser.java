package com.peltabex.mediation.api.parser;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.components.AdAdapterParametersParser;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Turns a server reply's XML into a Response: each component reads its part of the document into
 * one ResponseBuilder.
 */
public class ResponseParser {

    /**
     * Reads one part of the reply. Its XPath expressions are compiled once, before any parse.
     */
    public static abstract class Component {
        @NonNull
        protected final XPath mXPath;

        public Component(@NonNull XPath xPath) {
            mXPath = xPath;
        }

        protected abstract void compileExpressions() throws XPathExpressionException;

        public abstract void parse(@NonNull Document document, @NonNull ResponseBuilder builder);

        /**
         * @return the node's attributes by name
         */
        @NonNull
        protected HashMap<String, String> getAttributes(@NonNull Node node) {
            HashMap<String, String> attributes = new HashMap<>();
            NamedNodeMap map = node.getAttributes();
            for (int i = 0; map != null && i < map.getLength(); i++) {
                attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
            }
            return attributes;
        }
    }

    @NonNull
    private final Component[] mComponents;

    public ResponseParser() throws XPathExpressionException {
        XPath xPath = XPathFactory.newInstance().newXPath();
        mComponents = new Component[]{new AdAdapterParametersParser(xPath)};
        for (Component component : mComponents) {
            component.compileExpressions();
        }
    }

    /**
     * Synchronized: the components' compiled expressions are shared and not thread-safe.
     *
     * @throws Exception when the reply is not well-formed XML
     */
    @NonNull
    public synchronized Response parse(@NonNull byte[] xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        ResponseBuilder builder = new ResponseBuilder();
        for (Component component : mComponents) {
            component.parse(document, builder);
        }
        return builder.createResponse();
    }
}
