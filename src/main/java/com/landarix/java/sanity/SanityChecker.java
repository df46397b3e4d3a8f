package com.landarix.java.sanity;

import com.landarix.java.utils.Strings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SanityChecker {
	private FieldNameGetter fieldNameGetter;
	
	private Map<Field, Boolean> fieldMustExistCache = 
			new HashMap<Field, Boolean>();	
	private Map<Field, String> fieldNameCache = 
			new HashMap<Field, String>();	
	private Map<Class<?>, Boolean> clazzIsSanityCheckable = 
			new HashMap<Class<?>, Boolean>();
	private Map<Class<?>, CachedClazzField[]> reflectionCache =
			new HashMap<Class<?>, CachedClazzField[]>();
	
	public static interface FieldNameGetter {
		String getFieldName(Field field);
	}
	
	public SanityChecker() {}
	public void setFieldNameGetter(FieldNameGetter fieldNameGetter) {
		this.fieldNameGetter = fieldNameGetter;
	}
	
	private boolean warmUp(Class<?> clazz) throws SanityException {
		boolean shouldSanityCheck = shouldSanityCheck(clazz);
		if (shouldSanityCheck) {
			// If this is already cached, we're done - no need to process it again, all superclasses & Fields have been handled
			if (reflectionCache.containsKey(clazz)) {return shouldSanityCheck;}
			// Not cached yet, so cache it now
			cacheReflectionFields(clazz);
		}
		return shouldSanityCheck;
	}
	
	/**
	 * 
	 * @param clazz
	 * @return whether the input class (super or otherwise) is to be sanity
	 * checked
	 */
	private boolean shouldSanityCheck(Class<?> clazz) {
		Boolean isSanityCheckable = clazzIsSanityCheckable.get(clazz);
		if (isSanityCheckable == null) {
			isSanityCheckable = clazz.isAnnotationPresent(SanityCheck.class);
			clazzIsSanityCheckable.put(clazz, isSanityCheckable);
		}
		return isSanityCheckable;
	}

	/**
	 * 
	 * @param field
	 * @return whether the input field must exist
	 * (annotated with @MustExist)
	 */
	private boolean fieldMustExist(Field field) {
		Boolean mustExist = fieldMustExistCache.get(field);
		if (mustExist == null) {
			mustExist = field.isAnnotationPresent(MustExist.class);
			fieldMustExistCache.put(field, mustExist);
		}
		return mustExist;
	}
	
	/**
	 * The first name resolved is cached, including the declared-name fallback, so a getter set
	 * later does not rename fields already seen.
	 */
	private String getFieldName(Field field) {
		String fieldName = fieldNameCache.get(field);
		if (fieldName == null) {
			if (fieldNameGetter != null) {
				fieldName = fieldNameGetter.getFieldName(field);
			}
			// Fall back to the declared name if the getter gave nothing usable
			if (Strings.isNullOrEmpty(fieldName)) {
				fieldName = field.getName();
			}
			
			fieldNameCache.put(field, fieldName);
		}
		return fieldName;		
	}
	
	private void cacheReflectionFields(Class<?> clazz) throws SanityException {
		List<CachedClazzField> cachedClazzFields = 
				new ArrayList<CachedClazzField>();
		List<Class<?>> sanityCheckableClazzes = new ArrayList<Class<?>>();
		// Cache all fields
		Field[] fields = getAllNonPrimitiveFields(clazz);
		for (int i=0; i < fields.length; i++) {
			Field field = fields[i];
			try {
				// Lets check() read private fields through field.get.
				field.setAccessible(true);
				cachedClazzFields.add(new CachedClazzField(field, getFieldName(field), 
						fieldMustExist(field)));
				
				Class<?> declaringClass = field.getDeclaringClass();
				if (shouldSanityCheck(declaringClass)) {
					sanityCheckableClazzes.add(declaringClass);
				}
			} catch (IllegalArgumentException e) {
				throw new SanityException(e);
			}
		}
		
		CachedClazzField[] clazzFields = new CachedClazzField[cachedClazzFields.size()];
		cachedClazzFields.toArray(clazzFields);
		// Stored before the declaring classes are warmed up. When a declaring class is clazz
		// itself, warmUp then returns at once instead of recursing.
		reflectionCache.put(clazz, clazzFields);
		
		// After we set the cache value, warm up the declaring classes, once they're cached,
		// we can just run through the cached values.
		for (Class<?> c: sanityCheckableClazzes) {
			warmUp(c);
		}
	}
	
	public void check(Object value) throws SanityException {
		check(value, new ArrayList<TrailElement>(), Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}
	 
	@SuppressWarnings("unchecked")
	private void check(Object value, List<TrailElement> trail, Set<Object> visited) throws SanityException {
		// A null value throws NullPointerException here, and isSane does not catch it.
		Class<?> clazz = value.getClass();
		boolean shouldSanityCheck = warmUp(clazz);
		// An object met before in this check (one that points back) is not walked again
		if (!shouldSanityCheck || !visited.add(value)) {
			return;
		}
		
		// Now that the class is guaranteed to be in the cache...
		CachedClazzField[] fields = reflectionCache.get(clazz);
		for (int i=0; i < fields.length; i++) {
			CachedClazzField clazzField = fields[i];
			Field field = clazzField.field;
			try {
				// Every non-null field value is checked recursively. Values whose class lacks
				// @SanityCheck return at once from check.
				Object fieldVal = field.get(value);
				if (clazzField.mustExist) {
					if (fieldVal == null) {
						throw new SanityException("Expected required field: " 
								+ clazzTrailToString(trail) + clazzField.name + " is missing/null");
					}
				}
				
				if (fieldVal != null) {
					// trail is shared across the recursion, so each push is paired with a pop to
					// keep the path at the current depth.
					trail.add(new TrailElement(clazzField.name));
					check(fieldVal, trail, visited);
					trail.remove(trail.size() - 1);
					
					// If is a Collection...
					if (fieldVal instanceof Collection<?>) {
						Collection<Object> collection = (Collection<Object>) fieldVal;
						// Add on a trail for the Collection 
						TrailElement colTrail =
								new TrailElement(clazzField.name, 0);
						trail.add(colTrail);
						for (Object elem: collection) {
							if (elem != null) {
								check(elem, trail, visited);
							}
							// Null elements are counted too, so the index matches the element's
							// iteration position.
							colTrail.collectionIdx++;
						}
						trail.remove(colTrail);
					}
					
					if (fieldVal instanceof Object[]) {
						Object[] array = (Object[])fieldVal;
						// Add on a trail for the array
						TrailElement colTrail =
								new TrailElement(clazzField.name, 0);
						trail.add(colTrail);
						for (int idx = 0; idx < array.length; idx++) {
							colTrail.collectionIdx = idx;
							if (array[idx] != null) {
								check(array[idx], trail, visited);
							}
						}
						trail.remove(colTrail);
					}
				}				
			} catch (IllegalArgumentException e) {
				throw new SanityException(e);
			} catch (IllegalAccessException e) {
				throw new SanityException(e);
			}
		}
		
		// Now that we've traversed through the object, sanity check it
		if (value instanceof SanityCheckable) {
			((SanityCheckable) value).sanityCheck();
		}
	}
	
	private static class TrailElement {
		private final String name;
		private int collectionIdx;
		
		private TrailElement(String name) {
			this(name, -1);
		}
		
		private TrailElement(String name, int collectionIdx) {
			this.name = name;
			this.collectionIdx = collectionIdx;
		}
	}
	
	/**
	 * Each element ends with a dot so the failing field name can be appended directly. -1 marks an
	 * element without an index. Example: [order, items at 2] gives "order.items[2]."
	 */
	private String clazzTrailToString(List<TrailElement> trail) {
		StringBuilder sb = new StringBuilder();
		for (TrailElement elem: trail) {
			sb.append(elem.name);
			if (elem.collectionIdx != -1) {
				sb.append("[");
				sb.append(elem.collectionIdx);
				sb.append("]");						
			}
			sb.append(".");
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * @return true if the object satisfies the validation requirements for 
	 * this model object, false otherwise. 
	 */
	public boolean isSane(Object value) {
		// Only SanityException becomes false. Other runtime exceptions still propagate.
		try {
			check(value);
			return true;
		} catch (SanityException e) {
			return false;
		}
	}
	
	private static class CachedClazzField {
		private final Field field;
		private final String name;
		private final boolean mustExist;
		
		private CachedClazzField(Field field, String name, boolean mustExist) {
			this.field = field;
			this.name = name;
			this.mustExist = mustExist;
		}
	}
	
	private Field[] getAllNonPrimitiveFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Fields of the subclass come first, then each superclass in turn, up to but excluding
		// Object.
		while (clazz != null && clazz != Object.class) {
			for (Field field: clazz.getDeclaredFields()) {
				if (!field.getType().isPrimitive()) {
					fields.add(field);
				}
			}
			clazz = clazz.getSuperclass();
		}
		
		Field[] nonPrimitiveFields = new Field[fields.size()];		
		fields.toArray(nonPrimitiveFields);
		return nonPrimitiveFields;
	}
}
