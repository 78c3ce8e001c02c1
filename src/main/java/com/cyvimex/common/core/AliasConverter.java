/*
 * Reading back is not symmetric with writing. Any value is written with String.valueOf, but every
 * value read back is a String, so a number 5 returns as "5". The alias map is consulted only by
 * canConvert.
 */
package com.cyvimex.common.core;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes a map aliased by the caller as {@code <alias><key>text</key>...</alias>} and reads it back
 * into a map of Strings. Null values are left out.
 */
public class AliasConverter extends MapConverter {

	private final Map<String, Class> aliases;

	public AliasConverter(Mapper mapper, Map<String, Class> aliases) {
		super(mapper);
		this.aliases = aliases;
	}

	@Override
	public boolean canConvert(Class type) {
		// This accepts any Map type, but only when at least one alias maps to a Map class. For a
		// null type, or when no alias does, the converter declines.
		if (type == null || !Map.class.isAssignableFrom(type))
			return false;
		for (Class c : aliases.values()) {
			if (c != null && Map.class.isAssignableFrom(c))
				return true;
		}
		return false;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		for (Iterator it = ((Map) source).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() == null)
				continue;
			writer.startNode(String.valueOf(e.getKey()));
			writer.setValue(String.valueOf(e.getValue()));
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Map map = (Map) createCollection(context.getRequiredType());
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			// With put, a repeated element name replaces the earlier value.
			map.put(reader.getNodeName(), reader.getValue());
			reader.moveUp();
		}
		return map;
	}
}
