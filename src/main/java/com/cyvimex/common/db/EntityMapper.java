/*
 * Maps Java entity objects to SQLite rows and back by reflection, using only naming conventions.
 * Field names become column names through toSnake, cursor column names become field names through
 * toCamel, and a class's simple name yields its table and id column. Writes go through
 * toContentValues and reads through readValue and toEntity, both walking the same declared-field
 * list from getFields, so a field's name and type alone decide its column and how its value is
 * stored and parsed.
 */
package com.cyvimex.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvimex.common.util.DateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Names by convention: table = plural snake_case of the class, id column = snake_case + "_id",
 * column = snake_case of the field. Values come from the fields, not the getters.
 */
public class EntityMapper {

	/**
	 * Puts '_' before every upper-case letter except at index 0 and lower-cases it:
	 * "mateSubjectId" gives "mate_subject_id", "BizType" gives "biz_type"; digits and underscores
	 * pass through unchanged.
	 */
	public static String toSnake(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isUpperCase(c)) {
				// Skipping index 0 makes "Voucher" give "voucher", not "_voucher".
				if (i > 0) {
					sb.append('_');
				}
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Undoes toSnake for lower-case columns, "mate_subject_id" giving "mateSubjectId"; a column
	 * alias already in camelCase, such as entryId, comes back unchanged because it has no
	 * underscore.
	 */
	public static String toCamel(String column) {
		StringBuilder sb = new StringBuilder();
		boolean upper = false;
		for (char c : column.toCharArray()) {
			if (c == '_') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}

	/**
	 * Checked in order: a name already ending in s stays as it is (news), a y after a consonant
	 * becomes ies (currency gives currencies), anything else takes s (tag gives tags).
	 */
	public static String getTableName(String simpleClassName) {
		String name = toSnake(simpleClassName);
		if (name.endsWith("s")) {
			return name;
		}
		// A vowel before the final y, as in day, leaves a plain s.
		if (name.endsWith("y") && "aeiou".indexOf(name.charAt(name.length() - 2)) < 0) {
			return name.substring(0, name.length() - 1) + "ies";
		}
		return name + "s";
	}

	public static String getIdColumn(String simpleClassName) {
		return toSnake(simpleClassName) + "_id";
	}

	/**
	 * Only fields declared on the class itself count, not inherited ones, and their order is
	 * whatever getDeclaredFields returns; this one list fixes both the table's column order and
	 * every read and write.
	 */
	public static List<Field> getFields(Class type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			// Static and synthetic fields are not columns, so constants never reach the table.
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				// Access is opened so private fields are read and written directly, bypassing
				// getters and setters.
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	/**
	 * A linear search over a freshly built field list on every call; null when no declared field
	 * has exactly that name.
	 */
	public static Field getField(Class type, String fieldName) {
		for (Field f : getFields(type)) {
			if (f.getName().equals(fieldName)) {
				return f;
			}
		}
		return null;
	}

	/** Reads a field by name; null when the class has no such field. */
	public static Object get(Object entity, String fieldName) {
		try {
			Field f = getField(entity.getClass(), fieldName);
			return f == null ? null : f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes a field by name when the class has it. */
	public static void set(Object entity, String fieldName, Object value) {
		try {
			Field f = getField(entity.getClass(), fieldName);
			if (f != null) {
				f.set(entity, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Every declared field gets an entry, null ones as an explicit NULL, so the values always name
	 * every column of the class's table.
	 */
	public static ContentValues toContentValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : getFields(entity.getClass())) {
				String column = toSnake(f.getName());
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(column);
				} else if (v instanceof Integer) {
					values.put(column, (Integer) v);
				} else if (v instanceof Long) {
					values.put(column, (Long) v);
				} else if (v instanceof Double) {
					values.put(column, (Double) v);
				} else if (v instanceof Date) {
					values.put(column, DateUtil.format((Date) v, DateUtil.SECOND));
				} else {
					values.put(column, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** Column value converted to the given type (Integer, Long, Double, Date, else String). */
	public static Object readValue(Cursor cursor, int column, Class type) {
		// NULL is tested first so a boxed field receives null rather than whatever getInt or
		// getDouble returns for a NULL column.
		if (cursor.isNull(column)) {
			return null;
		}
		if (type == Integer.class || type == int.class) {
			return cursor.getInt(column);
		} else if (type == Long.class || type == long.class) {
			return cursor.getLong(column);
		} else if (type == Double.class || type == double.class) {
			return cursor.getDouble(column);
		} else if (type == Date.class) {
			// The text is tried as a full date-time, then as a date alone; text in neither form
			// becomes null.
			return DateUtil.parseDate(cursor.getString(column));
		}
		return cursor.getString(column);
	}

	/** Maps the cursor's current row onto a new instance; columns without a field are skipped. */
	public static Object toEntity(Cursor cursor, Class type) {
		try {
			// The class needs an accessible no-argument constructor; any reflection failure is
			// rethrown as IllegalStateException.
			Object entity = type.newInstance();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Snake columns (subject_id) and camelCase aliases (subjectId) both find the
				// field; when two columns map to the same field the later one is set last and
				// wins, which findEntries uses to swap in server ids.
				Field f = getField(type, toCamel(cursor.getColumnName(i)));
				if (f != null) {
					f.set(entity, readValue(cursor, i, f.getType()));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
