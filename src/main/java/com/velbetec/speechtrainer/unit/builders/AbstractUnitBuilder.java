package com.velbetec.speechtrainer.unit.builders;

import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import com.velbetec.speechtrainer.unit.Unit;

/**
 * Walks a tree of UnitItems breadth or depth first, depending on the queue the subclass supplies.
 */
public abstract class AbstractUnitBuilder implements ItemCursor {

	protected final Unit unit;
	private final Queue<UnitItem> pending;

	public AbstractUnitBuilder(Unit inputUnit) {
		this.unit = inputUnit;
		pending = createQueue();
	}

	@Override
	public UnitItem next() throws Exception {
		// next only peeks; the head stays queued until setCurrent consumes it.
		if(pending.size()<=0) throw new Exception("All data available!");
		else return pending.peek();
	}

	/**
	 * Maps the given object from its page path representation to the given class type.
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws NodeException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws XmlPullParserException
	 * @throws XMLStreamException
	 */
	protected <T> T readResource(Class<T> expectedType, String objectPath) throws PersistenceException, NodeException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, ParseException, ParserConfigurationException, XMLStreamException, SAXException, XmlPullParserException {
		// A new serializer is built on every call.
		Persister serializer = new Persister();
		try {
			return serializer.read(expectedType,objectPath);
		} catch (PersistenceException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Persister.read declares Exception; other checked failures are reported as persistence ones.
			throw new PersistenceException(e, "Could not read %s", expectedType.getName());
		}
	}

	/**
	 * Removes the queue head and then enqueues the given item's children, so the order of this
	 * call's steps keeps a child from being polled before it is visited.
	 */
	@Override
	public void setCurrent(UnitItem unitItem) {
		// Polls the head whatever unitItem is passed, so callers are expected to pass the item
		// just returned by next.
		pending.poll();
		onConsumed(unitItem);
		if(unitItem.getChildren()!=null)
			for(UnitItem i:unitItem.getChildren())
				pending.add(i);
	}

	protected abstract void onConsumed(UnitItem unitItem);

	@Override
	public boolean hasNext() {
		return pendingCount() > 0;
	}

	public int pendingCount() {
		return pending.size();
	}

	/**
	 * Called from the constructor, before subclass fields are set, so it must not depend on them.
	 */
	protected abstract Queue<UnitItem> createQueue();
}
