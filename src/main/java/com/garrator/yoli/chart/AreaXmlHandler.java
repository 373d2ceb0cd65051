/*
 * Parses an area and city XML document with SAX into two flat lists of DbArea objects. Each area
 * element's id, name and en attributes fill one DbArea, which is added to the area list at its end
 * tag. Each city element becomes a DbArea with the same attributes, a hot flag and the id of the
 * most recently opened area as its parent, and is added as soon as its start tag is seen.
 * startDocument creates fresh lists, so the getters return null before any parse and hold the last
 * parse's results after it.
 */
package com.garrator.yoli.chart;

import com.garrator.yoli.bean.DbArea;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AreaXmlHandler extends DefaultHandler {

    private static final String TAG = AreaXmlHandler.class.getSimpleName();
    private List<DbArea> areas;
    private List<DbArea> cities;

    private static final String TAG_AREA = "area";
    private static final String TAG_ID = "id";
    private static final String TAG_CITY = "city";
    private static final String TAG_NAME = "name";
    private static final String TAG_EN = "en";
    private static final String TAG_IS_HOT = "isHot";
    private static final String TAG_FORMAT = "format";

    //标示当前是否正在解析area标签
    private boolean inArea = false;
    //标示当前是否正在解析city标签
    private boolean inCity = false;
    //标示当前是否正在解析format标签
    private boolean inFormat = false;

    private DbArea currentArea;

    private StringBuffer buffer = new StringBuffer();

    public List<DbArea> getAreas() {
        return areas;
    }

    public StringBuffer getBuffer() {
        return buffer;
    }

    public List<DbArea> getCities() {
        return cities;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text accumulates only inside an area or city, and endElement clears it at every closing
        // tag.
        if (inArea || inCity) {
            buffer.append(ch, start, length);
        }
    }

    /**
     * Call only after parsing ends, since characters and endElement both use the buffer; getBuffer
     * returns null afterwards.
     */
    public void releaseBuffer() {
        buffer = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Matching is on localName, which SAX fills in only when the parser is namespace-aware.
        if (localName.equals(TAG_AREA)) {
            inArea = false;
            areas.add(currentArea);
        } else if (localName.equals(TAG_CITY)) {
            inCity = false;
        } else if (localName.equals(TAG_FORMAT)) {
            inFormat = false;
        }
        buffer.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        areas = new ArrayList<>();
        cities = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals(TAG_AREA)) {
            inArea = true;
            currentArea = new DbArea();
            currentArea.setAreaId(attributes.getValue(TAG_ID));
            currentArea.setAreaNameCH(attributes.getValue(TAG_NAME));
            currentArea.setAreaNameEN(attributes.getValue(TAG_EN));

        } else if (localName.equals(TAG_CITY)) {
            inCity = true;
            DbArea currentCity = new DbArea();
            currentCity.setAreaId(attributes.getValue(TAG_ID));
            currentCity.setAreaNameCH(attributes.getValue(TAG_NAME));
            currentCity.setAreaNameEN(attributes.getValue(TAG_EN));
            // An isHot of "1" gives true and "0" gives false; a missing or non-numeric value makes
            // parseInt throw NumberFormatException out of the parse.
            currentCity.setHot(Integer.parseInt(attributes.getValue(TAG_IS_HOT)) > 0 ? true : false);
            // A city takes its parent id from the last area start tag, so it must appear after
            // one.
            currentCity.setParentId(currentArea.getAreaId());
            cities.add(currentCity);
        }
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
