/*
 * Converts between objects and XML using a fresh XStream per call. Each call registers the
 * package's AliasConverter and ObjectConverter and maps each given alias name to its class. The
 * single-alias methods wrap their one alias in a map and delegate to fromXml or toXml.
 */
package com.cyvimex.common.util;

import com.cyvimex.common.core.AliasConverter;
import com.cyvimex.common.core.ObjectConverter;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XStreamUtil {
	
	public static Object fromXmlWithAlias(String xmlString,Class clazz,String alias) {
		Map<String,Class> aliases = new HashMap<String, Class>();
		aliases.put(alias, clazz);
		return fromXml(xmlString, aliases);
	}
	
	public static Object fromXml(String xmlString,Map<String, Class> aliases) {
		XStream xstream = new XStream();
		// Deserialization only accepts types under com.cyvimex.domain and its subpackages.
		xstream.allowTypesByWildcard(new String[] { "com.cyvimex.domain.**" });
		registerConverters(xstream, aliases);
		Object result = null;
		try {
			if (aliases.keySet() != null) {
				for (String alias : aliases.keySet()) {
					xstream.alias(alias, aliases.get(alias));
				}
			}
			result = xstream.fromXML(xmlString);
		} catch (Exception e) {
		}
		return result;
	}

	
	public static String toXmlWithAlias(Object obj ,String alias) {
		Map<String, Class> aliases = new HashMap<String, Class>();
		// Maps and Lists are aliased by their interface rather than their concrete class, so any
		// implementation gets the same element name.
		if(obj instanceof Map<?, ?>){
			aliases.put(alias,Map.class);
		}
		else if(obj instanceof List<?>){
			aliases.put(alias,List.class);
		}
		else{
			aliases.put(alias, obj.getClass());
		}
		
		return toXml(obj, aliases);
	}
	
	public static String toXml(Object obj,Map<String, Class> aliases) {
		XStream xstream = new XStream();
		registerConverters(xstream, aliases);
		if (aliases.keySet() != null) {
			for (String alias : aliases.keySet()) {
				xstream.alias(alias, aliases.get(alias));
			}
		}
		return xstream.toXML(obj);
	}

	public static void registerConverters(XStream xstream, Map<String, Class> aliases){
		xstream.registerConverter(new AliasConverter(xstream.getMapper(), aliases), XStream.PRIORITY_NORMAL);
		xstream.registerConverter(new ObjectConverter(xstream.getMapper()));
	}
}
