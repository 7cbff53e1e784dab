/*
 * Defines the walk that UnitBuilder drives. While hasNext holds, it takes next, loads that item's
 * data, and hands it back through setCurrent. When hasNext is false, it calls build once to get
 * the finished node. Implementations come from factories in UnitBuilderRegistry.
 */
package com.velbetec.speechtrainer.unit.builders;

import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.stream.NodeException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public interface ItemCursor {
    boolean hasNext();

    UnitItem next() throws Exception;

    void setCurrent(UnitItem current);

    Object build() throws PersistenceException, NodeException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, ParseException, ParserConfigurationException, XMLStreamException, SAXException, XmlPullParserException;

}
