/*
 * Builds, per class, the list of field descriptors a serializer works with, and caches it by
 * class. analizeProperties picks the declared fields by the class's HZHObject mode and recurses
 * into superclasses up to Object. analizeFields then filters those fields and names them.
 * resolveClass adds element types for array, collection and map fields and a field adaptor from
 * the resolve context, then stores the result in fieldHolderMap.
 */
package com.telnevan.serializer;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.telnevan.model.utils.HZHObject;
import com.telnevan.util.ObjectMap;
import com.telnevan.util.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DefaultClassResolver implements IClassResolver{
	/**
	 * Filled on the first resolveClass for each class; later calls return the same cached array.
	 */
	protected ObjectMap<Class<?>,FieldHolder[]> fieldHolderMap = new ObjectMap<>(10);
	private IResolveContext resolveContext;

	public DefaultClassResolver(IResolveContext resolveContext) {
		
		this.resolveContext = resolveContext;
	}
	/**
	 * Static and HZHIgnore fields are skipped; a non-public field without HZHField is kept only
	 * when this class declares a no-argument getX or isX for it.
	 */
	protected static void analizeFields(List<FieldHolder> fieldHolders,List<Field> fields,Class<?> clazz) {
		for(Field field : fields) {
			if(Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			HZHField hzhField = field.getAnnotation(HZHField.class);
			if(hzhField == null 
					&& !Modifier.isPublic(field.getModifiers())
					&& !hasReadMethod(field.getName(),clazz)) {
				continue;
			}
			if(field.isAnnotationPresent(HZHIgnore.class)) {
				continue;
			}
			// For example, a field userId annotated HZHField("id") is named "id", and one with an
			// empty value stays "userId".
			String fieldName = hzhField == null?null:hzhField.value();
			if(StringUtils.isEmpty(fieldName)) {
				fieldName = field.getName();
			}
			Class<?> type = field.getType();
			// Making the field accessible lets private fields be read and written later.
			field.setAccessible(true);
			fieldHolders.add(new FieldHolder(fieldName, type, field));
		}
	}
	protected static List<FieldHolder> analizeProperties(Class<?> clazz){
		List<FieldHolder> fieldHolders = new ArrayList<>();
		HZHObject[] objects = getAnnotationsByType(clazz, HZHObject.class);
		Field[] fieldArray = clazz.getDeclaredFields();
		List<Field> fields = new ArrayList<>();
		// With no HZHObject, or value 0, all declared fields are candidates; with value 1, only
		// HZHField fields; with any other value, all fields without HZHIgnore.
		if(objects == null || objects.length == 0 || objects[0].value() == 0) {
			fields = Arrays.asList(fieldArray);
		}else {
			if(objects[0].value() != 1) {
				for(Field field:fieldArray) {
					if(!field.isAnnotationPresent(HZHIgnore.class)) {
						fields.add(field);
					}
				}
			}else {
				for(Field field:fieldArray) {
					if(field.isAnnotationPresent(HZHField.class)) {
						fields.add(field);
					}
				}
			}
		}
		analizeFields(fieldHolders, fields, clazz);
		// Superclass fields come after the subclass's own fields; recursion stops at Object or
		// when there is no superclass.
		Class<?> father = clazz.getSuperclass();
		if(father != null && father != Object.class) {
			fieldHolders.addAll(analizeProperties(father));
		}		
		return fieldHolders;
	}
	protected static String capitalize(String name) {
          if (name == null || name.length() == 0) {
              return name;
          }
          // For example, "name" becomes "Name"; Locale.ENGLISH keeps the upper-casing independent
          // of the default locale.
          return new StringBuilder(name.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(name.substring(1)).toString();
    }
	protected static <T> T[] getAnnotationsByType(Class<?> clazz,Class<T> componentType) {
		Annotation[] annotations = clazz.getAnnotations();
		List<Annotation> list = new ArrayList<>();
		for(Annotation annotation : annotations) {
			// Runtime annotation instances are proxy classes that implement the annotation
			// interface, so isAssignableFrom matches them; an empty array is returned when none
			// match.
			if(componentType.isAssignableFrom(annotation.getClass())) {
				list.add(annotation);
			}
		}
		@SuppressWarnings("unchecked")
		T[] array = list.toArray((T[]) Array.newInstance(componentType, 0));
		return array;
	}
	protected static boolean hasReadMethod(String fieldName,Class<?> clazz) {
		fieldName = capitalize(fieldName);
		Method method = null;
		try {
			// getDeclaredMethod searches only this class and throws NoSuchMethodException rather
			// than returning null.
			method = clazz.getDeclaredMethod("get" + fieldName);
			if(method != null) {
				return true;
			}
		}catch(Exception e) {
			// no get method; the is method is tried next
		}
		try {
			method = clazz.getDeclaredMethod("is" + fieldName);
			if(method != null) {
				return true;
			}
		}catch(Exception e) {
			return false;
		}
		return false;
	}
	
	@Override
	public FieldHolder[] resolveClass(Class<?> clazz) {
		FieldHolder[] fieldHolder = fieldHolderMap.get(clazz);
		if(fieldHolder == null) {
			List<FieldHolder> fields = analizeProperties(clazz);
			for(FieldHolder f : fields) {
				resolveComponentTypes(f);
				// Component types are set before the adaptor is looked up, so the context sees a
				// complete holder.
				f.setFieldAdaptor(resolveContext.getFieldAdaptror(f.getField()));
			}
			fieldHolder = fields.toArray(new FieldHolder[0]);
			fieldHolderMap.put(clazz, fieldHolder);
		}
		return fieldHolder;
	}
	/**
	 * Arrays give their component type, and collections give their first type argument or Object.
	 * Maps give key and value types, and any other type leaves component types unset. For example,
	 * List<String> gives {String}, while List<List<String>> gives {Object} because the argument is
	 * not a plain Class.
	 */
	protected void resolveComponentTypes(FieldHolder fieldHolder) {
		Class<?> type = fieldHolder.getType();
		Class<?>[] componentTypes;
		if(type.isArray()) {
			componentTypes = new Class<?>[]{type.getComponentType()};
		}else if(Collection.class.isAssignableFrom(type)) {
			Class<?> componentType = null;
			if(fieldHolder.getField().getGenericType() instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType)fieldHolder.getField().getGenericType();
				Type[] rawTypes = pt.getActualTypeArguments();
				if(rawTypes != null && rawTypes.length > 0) {
					if(rawTypes[0] instanceof Class) {
						componentType = (Class<?>) rawTypes[0];
					}
				}
			}
			if(componentType == null) {
				componentType = Object.class;
			}
			componentTypes = new Class<?>[]{componentType};
		}else if(Map.class.isAssignableFrom(type)) {
			Class<?> keyType = null;
			Class<?> valueType = null;
			if(fieldHolder.getField().getGenericType() instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) fieldHolder.getField().getGenericType();
				try {
					Type[] rawTypes = pt.getActualTypeArguments();
					// When the key is a Class but the value is parameterized, the cast throws and
					// is caught. The key is kept and the value falls back to Object, so
					// Map<String, List<Integer>> gives {String, Object}.
					if(rawTypes!= null && rawTypes.length > 1) {
						if(rawTypes[0] instanceof Class) {
							keyType= (Class<?>) rawTypes[0];
							valueType = (Class<?>) rawTypes[1];
						}						
					}
				}catch(Exception e) {
					valueType = null;
				}
			}
			if(keyType == null) {
				keyType = Object.class;
			}
			if(valueType == null) {
				valueType = Object.class;
			}
			componentTypes = new Class<?> [] {keyType,valueType};
		}else {
			return;
		}
		fieldHolder.setComponentTypes(componentTypes);
	}
}
