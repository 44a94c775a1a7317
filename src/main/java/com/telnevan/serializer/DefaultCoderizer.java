/*
 * Converts Java values into a tree of ICoder nodes and back again. On the way out, coderize hands
 * off to coderizeInner, which picks a node type from the value's runtime class: numbers, booleans
 * and strings become wrapper nodes, arrays and lists or sets become HZHArray, and maps become
 * HZHMap. Any other object goes to encode, which reads each resolved field and recurses. On the
 * way in, decode builds an instance through the resolve context, and fillObject then routes every
 * field's node through resolveFieldValue, which can call decode again for nested maps. Both
 * directions share the class resolver's FieldHolder arrays and the context's array and field
 * adaptors.
 */
package com.telnevan.serializer;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHByte;
import com.telnevan.model.HZHByteArray;
import com.telnevan.model.HZHDouble;
import com.telnevan.model.HZHFloat;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;
import com.telnevan.model.HZHWrapper;
import com.telnevan.model.utils.HZHUtils;
import com.telnevan.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCoderizer implements ICoderizer {
    /**
     * Source of the per-class FieldHolder arrays. encode and fillObject both depend on it, and a
     * null result from it is treated as an error.
     */
    private IClassResolver classResoler;
    private IResolveContext context;
    protected static Logger logger = LoggerFactory.getLogger(DefaultCoderizer.class);

    /**
     * Uses a DefaultClassResolver built on the same context, so field adaptors and array adaptors
     * come from a single source.
     */
    public DefaultCoderizer(IResolveContext context) {
        this(context, new DefaultClassResolver(context));
    }

    public DefaultCoderizer(IResolveContext context, IClassResolver resolver) {
        this.context = context;
        setClassResoler(resolver);
    }

    /**
     * Returns null for null, non-array and zero-length input, so an empty array is left out of the
     * output altogether. Null elements encode to null and are dropped, which shifts indices: {"a",
     * null, "b"} becomes a two-element HZHArray.
     */
    private ICoder encodeArray(Object obj, Class<?> componentType) {
        if (null == obj || !obj.getClass().isArray()) return null;
        IArrayAdaptor arrayAdaptor = context.getArrayAdaptor(componentType);
        int length = arrayAdaptor.getLength(obj);
        if (length == 0) return null;
        if (componentType == byte.class || componentType == Byte.class) {
            // A boxed Byte[] is unboxed one element at a time into a primitive byte[], while a
            // primitive byte[] is wrapped directly.
            if (componentType == Byte.class) {
                byte[] bytes = new byte[length];
                for (int i = 0; i < length; i++) bytes[i] = ((Byte[]) obj)[i];
                return new HZHByteArray(bytes);
            }
            return new HZHByteArray((byte[]) obj);
        } else {
            List<ICoder> coders = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                ICoder coder = coderizeInner(arrayAdaptor.getValue(obj, i), componentType);
                if (null != coder) coders.add(coder);
            }
            return HZHArray.fromList(coders);
        }
    }

    /**
     * Elements are dispatched on their own runtime class. The componentType argument is only
     * passed through, and coderizeInner does not use it to choose the node type.
     */
    private ICoder encodeList(Collection<?> value, Class<?> componentType) {
        if (value == null || value.size() == 0) return null;
        List<ICoder> codes = new ArrayList<>();
        for (Object cv : value) {
            ICoder coder = coderizeInner(cv, componentType);
            if (null != coder) codes.add(coder);
        }
        return HZHArray.fromList(codes);
    }

    private IClassResolver.FieldHolder[] resolveClass(Class<?> type) {
        return getClassResoler().resolveClass(type);
    }

    @Override
    public ICoder coderize(Object value) {
        // An ICoder that has already been built is returned as it is, so encoded subtrees are
        // never wrapped a second time.
        if (value == null || value instanceof ICoder) return (ICoder) value;
        return coderizeInner(value, value.getClass());
    }

    /**
     * The node type is chosen from value.getClass() in the order shown, and the type argument
     * plays no part in that choice. Anything that is not a wrapper, String, array, List, Set or
     * Map is encoded field by field through encode.
     */
    protected ICoder coderizeInner(Object value, Class<?> type) {
        if (value == null) return null;
        Class<?> _class = value.getClass();

        if (int.class == _class || Integer.class == _class) {
            return new HZHInt((Integer) value);
        } else if (long.class == _class || Long.class == _class) {
            return new HZHLong((Long) value);
        } else if (double.class == _class || Double.class == _class) {
            return new HZHDouble((Double) value);
        } else if (float.class == _class || Float.class == _class) {
            return new HZHFloat((Float) value);
        } else if (byte.class == _class || Byte.class == _class) {
            return new HZHByte((Byte) value);
        } else if (boolean.class == _class || Boolean.class == _class) {
            // Booleans are stored as byte 1 or 0. normalize depends on this encoding when it reads
            // them back.
            return new HZHByte(Boolean.TRUE.equals(value) ? (byte) 1 : (byte) 0);
        } else if (short.class == _class || Short.class == _class) {
            // Shorts are widened into HZHInt, so a reader sees an int and the short type is not
            // kept.
            return new HZHInt(((Short) value).intValue());
        } else if (String.class == _class) {
            return new HZHString((String) value);
        } else if (_class.isArray()) {
            return encodeArray(value, _class.getComponentType());
        } else if (value instanceof List || value instanceof Set) {
            return encodeList((Collection<?>) value, null);
        } else if (value instanceof Map) {
            HZHMap hzhMap = new HZHMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object val = entry.getValue();
                // Keys become strings through ObjectUtils.nullSafeToString, and null values stay
                // as null entries. For example, {1 -> 2L} encodes to {"1": HZHLong(2)}.
                hzhMap.put(ObjectUtils.nullSafeToString(entry.getKey()), val != null ? coderizeInner(val, val.getClass()) : null);
            }
            return hzhMap;
        } else {
            return encode(value);
        }
    }

    @Override
    public <T> T decode(Map<String, ? extends ICoder> coders, Class<T> type) {
        if (coders == null) return null;
        if (Map.class.isAssignableFrom(type)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, ? extends ICoder> entry : coders.entrySet()) {
                ICoder _coder = entry.getValue();
                Object v = _coder;
                String key = entry.getKey();
                if (null != _coder) {
                    v = normalize(_coder);
                }
                map.put(key, v);
            }
            return (T) map;
        }
        // newInstance returns null when construction fails, so that case is raised here as a
        // RuntimeException.
        Object entity = context.newInstance(type);
        if (entity == null) throw new RuntimeException("failed to initialize the class:" + type);
        fillObject(coders, entity, (Class) type);
        return (T) entity;
    }

    @Override
    public void decode(Map<String, ? extends ICoder> coders, Object entity) {
        if (entity == null || coders == null) return;
        fillObject(coders, entity, entity.getClass());
    }

    /**
     * Returns null, not a zero-length array, for empty input, which matches encodeArray dropping
     * empty arrays. Each element is resolved with componentType alone and with no further generic
     * types.
     */
    protected Object decodeArray(HZHArray hzhArray, Class<?> componentType) {
        List<ICoder> value = null;
        if (hzhArray == null || (value = hzhArray.getValue()) == null || value.size() == 0) {
            return null;
        }

        IArrayAdaptor arrayAdaptor = context.getArrayAdaptor(componentType);
        Object result = context.newArray(componentType, value.size());

        int i = 0;
        for (ICoder _coder : value) {
            arrayAdaptor.setValue(result, i, resolveFieldValue(_coder, componentType, null));
            i++;
        }

        return result;
    }

    /**
     * A component type taken from the field's generics wins. Without one, the array class's own
     * component type is used.
     */
    protected Object decodeArray(HZHArray hzhArray, Class<?> type, Class<?>[] comType) {
        if (comType == null || comType.length <= 0) {
            return decodeArray(hzhArray, type.getComponentType());
        } else {
            return decodeArray(hzhArray, comType[0]);
        }
    }

    /**
     * Decodes into an array first and then wraps it as a read-only list view of the same length.
     */
    protected List<?> decodeList(HZHArray hzhArray, Class<?> type, Class<?>[] comType) {
        List<ICoder> value = null;
        if (hzhArray == null || (value = hzhArray.getValue()) == null || value.size() == 0) return null;

        Object arr = decodeArray(hzhArray, type, comType);
        int len = value.size();
        return context.wrapArrayToList(arr, len, comType != null && comType.length > 0 ? comType[0] : null);
    }

    /**
     * Copying into a HashSet removes duplicate elements and does not keep their order.
     */
    protected Object decodeSet(HZHArray hzhArray, Class<?> type, Class<?>[] comType) {
        List<ICoder> value = null;
        if (hzhArray == null || (value = hzhArray.getValue()) == null || value.size() == 0) return null;
        List<?> coders = decodeList(hzhArray, type, comType);
        return new HashSet<>(coders);
    }

    @Override
    public HZHMap encode(Object entity) {
        if (entity != null) {
            HZHMap map = new HZHMap();
            IClassResolver.FieldHolder[] fieldHolders = resolveClass(entity.getClass());
            if (fieldHolders == null)
                throw new RuntimeException("can not resolve class:" + entity.getClass());
            for (IClassResolver.FieldHolder fieldHolder : fieldHolders) {
                map.put(fieldHolder.getName(), coderizeInner(fieldHolder.getFieldAdaptor().getValue(entity), fieldHolder.getType()));
            }
            return map;
        }
        return null;
    }

    /**
     * A field with no entry in the map resolves to null, and both field adaptors skip null writes.
     * Such a field therefore keeps whatever value the instance already holds.
     */
    protected void fillObject(Map<String, ? extends ICoder> coders, Object entity, Class<?> type) {
        IClassResolver.FieldHolder[] fieldHolders = resolveClass(type);
        if (fieldHolders == null) throw new RuntimeException("can not resolve class:" + type);
        for (int i = 0; i < fieldHolders.length; i++) {
            IClassResolver.FieldHolder fieldHolder = fieldHolders[i];
            ICoder coder = coders.get(fieldHolder.getName());
            fieldHolder.getFieldAdaptor().setValue(entity, resolveFieldValue(coder, fieldHolder.getType(), fieldHolder.getComponentTypes()));
        }
    }

    public IClassResolver getClassResoler() {
        return classResoler;
    }

    @Override
    public Object normalize(ICoder coder) {
        if (coder instanceof HZHWrapper) {
            Object val = ((HZHWrapper) coder).getValue();
            if (coder instanceof HZHByte) {
                byte _val = (Byte) val;
                // 0 and 1 are read back as booleans
                if (_val == 0 || _val == 1) return _val == 1;
                // Byte values other than 0 or 1, for example 5, stay as a Byte.
                return _val;
            }
            return val;
        } else if (coder instanceof HZHArray) {
            List<ICoder> value = null;
            HZHArray array = (HZHArray) coder;
            if (array == null || (value = array.getValue()) == null || value.size() == 0) {
                return null;
            }
            List<Object> coders = new ArrayList<>();
            for (ICoder _coder : value) coders.add(normalize(_coder));
            return coders;

        } else if (coder instanceof HZHMap) {
            HZHMap map = (HZHMap) coder;
            Map<String, Object> rs = new HashMap<>();
            for (Map.Entry<String, ICoder> entry : map.entrySet()) {
                ICoder _coder = entry.getValue();
                Object v = _coder;
                String key = entry.getKey();
                if (null != _coder) {
                    v = normalize(_coder);
                }
                rs.put(key, v);
            }
            return rs;
        } else {
            return coder;
        }
    }

    @Override
    public void register(Class<?> type) {
        resolveClass(type);
    }

    /**
     * Chooses the conversion by node kind. A map is decoded into the target type, a wrapper's
     * value is converted by HZHUtils.convertObject, and an array is decoded according to whether
     * the target is an array, a List or a Set.
     */
    protected Object resolveFieldValue(ICoder coder, Class<?> type, Class<?>[] componentTypes) {
        if (null == coder) return null;

        if (coder instanceof HZHMap) {
            return decode((HZHMap) coder, type);
        }

        if (coder instanceof HZHWrapper) return HZHUtils.convertObject(((HZHWrapper) coder).getValue(), type);

        if (coder instanceof HZHArray) {
            if (type.isArray()) {
                return decodeArray((HZHArray) coder, type, componentTypes);
            } else if (List.class.isAssignableFrom(type)) {
                return decodeList((HZHArray) coder, type, componentTypes);
            } else if (Set.class.isAssignableFrom(type)) {
                return decodeSet((HZHArray) coder, type, componentTypes);
            } else {
                // After this warning, control falls through to the generic warning below, and the
                // method returns null.
                logger.warn("the value for this field is a HZHArray,but neither does this field is an Array ,nor a List,this field will be ignored");
            }
        }

        logger.warn("unsupported ICoder and type passed in,input :" + coder + ",desire type:" + type);
        return null;
    }

    public void setClassResoler(IClassResolver classResoler) {
        this.classResoler = classResoler;
    }
}
