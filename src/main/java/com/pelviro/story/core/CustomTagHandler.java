/*
 * Lets Html.fromHtml set font sizes from custom elements nested inside a cv element. When cv
 * opens, this object puts itself in as the XMLReader's content handler and passes every SAX event
 * to the saved handler, except custom elements, whose start and end offsets in the output Editable
 * it records. The closing cv reaches handleTag through the saved handler, which puts the original
 * back and gives each recorded range an AbsoluteSizeSpan.
 */
package com.pelviro.story.core;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class CustomTagHandler implements Html.TagHandler, ContentHandler {

    private ContentHandler handler;
    private Editable editable;
    private Stack<TagData> openTags = new Stack<>();
    private Stack<TagData> closedTags = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("cv")) {
            if (opening) {
                handleStartCustom(output, xmlReader);
            } else {
                handleEndCustom(output, xmlReader);
            }
        }
    }

    private void handleStartCustom(Editable output, XMLReader xmlReader) {
        // The reader's current handler is kept so that it can be restored and so that the
        // forwarding methods below have a handler to send events to.
        handler = xmlReader.getContentHandler();
        xmlReader.setContentHandler(this);
        this.editable = output;
    }

    private void handleEndCustom(Editable output, XMLReader xmlReader) {
        // Putting the saved handler back first means that text after the closing cv is parsed by
        // the Html handler alone.
        xmlReader.setContentHandler(handler);
        handler = null;
        editable = null;

        while (!closedTags.isEmpty()) {
            TagData tagData = closedTags.pop();
            for (int i = 0; i < tagData.attributes.getLength(); i++) {
                String key = tagData.attributes.getLocalName(i);
                String value = tagData.attributes.getValue(i);

                // Only the size attribute is used, read as an integer in dip: a custom element
                // with size 20 holding "Hi" that opens at offset 5 gets a 20dip span over 5..7,
                // and a value that is not an integer throws NumberFormatException.
                if (key.equalsIgnoreCase("size")) {
                    int size = Integer.parseInt(value);
                    output.setSpan(new AbsoluteSizeSpan(size, true), tagData.startIdx, tagData.endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private void handleStartTag(String tag, Attributes attributes) {
        TagData tagData = new TagData();
        // The start is the Editable length when the element opens, because the Html handler has
        // already appended all the text before it.
        tagData.startIdx = editable.length();
        // The attributes are copied because a SAX parser may reuse the Attributes object after
        // startElement returns.
        tagData.attributes = new AttributesImpl(attributes);
        openTags.push(tagData);
    }

    private void handleEndTag(String tag) {
        // openTags pairs each closing tag with its most recent opening, so nested <custom> tags get
        // their own ranges.
        TagData tagData = openTags.pop();
        tagData.endIdx = editable.length();
        closedTags.push(tagData);
    }

    private static class TagData {
        int startIdx;
        int endIdx;
        Attributes attributes;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        handler.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        handler.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        handler.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        handler.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        handler.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matching ignores case on the local name, and custom elements are not passed on, so the
        // Html handler never sees them.
        if (localName.equalsIgnoreCase("custom")) {
            this.handleStartTag(localName, attributes);
        } else {
            handler.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("custom")) {
            this.handleEndTag(localName);
        } else {
            handler.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is always passed through, so text inside custom elements still lands in the
        // Editable and advances its length.
        handler.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        handler.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        handler.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        handler.skippedEntity(name);
    }
}
