package com.cyvimex.common.core;

import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.mapper.Mapper;

/** Field-by-field XML of the app's domain objects (null fields left out). */
public class ObjectConverter extends ReflectionConverter {

	public ObjectConverter(Mapper mapper) {
		super(mapper, JVM.newReflectionProvider());
	}

	@Override
	public boolean canConvert(Class type) {
		return type != null && type.getName().startsWith("com.cyvimex.domain.");
	}
}
