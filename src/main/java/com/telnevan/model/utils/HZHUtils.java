/*
 * Static helpers that move data between plain Java objects and coder trees. Encoding, decoding and
 * normalizing go through one shared coderizer, which overrideCoderizer replaces for every caller
 * at once. convertObject coerces scalar values to a requested type by parsing their text.
 * toJsonString walks a coder tree recursively and renders it as JSON, leaving the numeric wrappers
 * unquoted.
 */
package com.telnevan.model.utils;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHByte;
import com.telnevan.model.HZHByteArray;
import com.telnevan.model.HZHDouble;
import com.telnevan.model.HZHFloat;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHWrapper;
import com.telnevan.serializer.DefaultCoderizer;
import com.telnevan.serializer.DefaultResolveContext;
import com.telnevan.serializer.ICoderizer;
import com.telnevan.util.StringUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HZHUtils {

    protected static Logger logger = LoggerFactory.getLogger(HZHUtils.class);

    /**
     * This single instance backs coderize, convert, fillObject, normalize and toMap, so replacing
     * it changes the behaviour of all of them.
     */
    private static ICoderizer coderizer = new DefaultCoderizer(new DefaultResolveContext());

    // HZH types written as bare JSON numbers; kept sorted for binarySearch
    private static int[] NUMBER_TYPES = new int[] {
        HZHInt.HZHTYPE, HZHLong.HZHTYPE, HZHFloat.HZHTYPE, HZHDouble.HZHTYPE, HZHByte.HZHTYPE
    };

    public static ICoder coderize(Object o) {
        return coderizer.coderize(o);
    }

    /**
     * Decodes the map into a new instance of clz through the shared coderizer.
     */
    public static <T> T convert(Class<T> clz, Map<String, ? extends ICoder> map)
        throws InstantiationException, IllegalAccessException {

        return coderizer.decode(map, clz);
    }

    /**
     * Array form of convert, which delegates to toArray with the component class.
     */
    protected static <T> T[] convert(Class<T> c, HZHArray hzhArray)
        throws InstantiationException, IllegalAccessException {
        return toArray(hzhArray, c);
    }

    /**
     * The checks run in order. The array branch needs both an array target class and an HZHArray,
     * so an HZHArray with a non-array target goes on to the later checks.
     */
    public static Object convertFromCoder(Class<?> c, ICoder coder)
        throws InstantiationException, IllegalAccessException {
        if (c.isArray() && coder instanceof HZHArray) { // array
            HZHArray hzhArray = (HZHArray) coder;
            return convert(c.getComponentType(), hzhArray);
        } else if (coder instanceof HZHMap) {
            HZHMap hzhObj = (HZHMap) coder;
            return convert(c, hzhObj);
        } else if (coder instanceof HZHWrapper) { // wrapper
            HZHWrapper<?> wrapper = (HZHWrapper<?>) coder;
            // The wrapped value is returned as it is, without coercion to c; convertObject does
            // that coercion when it is needed.
            return wrapper.getValue();
        } else {
            throw new UnsupportedOperationException("unsupported conversion from " + coder + " to Type(" + c.getName() + ")");
        }
    }

    /**
     * Null stays null, and a value already assignable to type is returned unchanged. Otherwise the
     * value's text is parsed for the numeric, boolean and short targets. For example, "42" with
     * type int becomes StringUtils.getInt("42"). Any other unmatched type gets the value back as
     * it is.
     */
    public static Object convertObject(Object ret, Class<?> type) {
        if (ret == null) {
            return null;
        }
        if (Object.class == type || type.isAssignableFrom(ret.getClass())) {
            return ret;
        } else if (int.class == type || Integer.class == type) {
            if (ret.getClass() == int.class || ret.getClass() == Integer.class) {
                return ret;
            } else {
                return StringUtils.getInt(ret.toString());
            }
        } else if (long.class == type || Long.class == type) {
            if (ret.getClass() == long.class || ret.getClass() == Long.class) {
                return ret;
            } else {
                return StringUtils.getLong(ret.toString());
            }
        } else if (double.class == type || Double.class == type) {
            if (ret.getClass() == double.class || ret.getClass() == Double.class) {
                return ret;
            } else {
                return StringUtils.getDouble(ret.toString());
            }
        } else if (float.class == type || Float.class == type) {
            if (ret.getClass() == float.class || ret.getClass() == Float.class) {
                return ret;
            } else {
                return StringUtils.getFloat(ret.toString());
            }
        } else if (byte.class == type || Byte.class == type) {
            if (ret.getClass() == byte.class || ret.getClass() == Byte.class) {
                return ret;
            } else {
                return StringUtils.getByte(ret.toString());
            }
        } else if (boolean.class == type || Boolean.class == type) {
            // A Byte maps to a boolean, with 1 giving true and every other byte value giving
            // false.
            if (ret.getClass() == byte.class || ret.getClass() == Byte.class) {
                return ((byte) ret == 1 ? true : false);
            }
            if (ret.getClass() == boolean.class || ret.getClass() == Boolean.class) {
                return ret;
            }
            return StringUtils.getBoolean(ret.toString());
        } else if (short.class == type || Short.class == type) {
            if (ret.getClass() == short.class || ret.getClass() == Short.class) {
                return ret;
            }
            // The text is parsed as an int and then narrowed, so 70000 becomes 4464 (70000 -
            // 65536).
            return (short) StringUtils.getInt(ret.toString());
        } else if (String.class == type) {
            return ret.toString();
        }
        return ret;
    }

    /**
     * Unlike convert, this decodes into an existing object instead of creating a new one.
     */
    public static void fillObject(Object o, Map<String, ? extends ICoder> map) {
        coderizer.decode(map, o);
    }

    public static Object normalize(ICoder coder) {
        return coderizer.normalize(coder);
    }

    /**
     * The cast assumes the coderizer normalizes an HZHArray to a List; the map overload below
     * assumes the same for an HZHMap and a Map.
     */
    public static List<Object> normalize(HZHArray hzhArray) {
        return (List<Object>) coderizer.normalize(hzhArray);
    }

    public static Map<String, Object> normalize(HZHMap hzhObject) {
        return (Map<String, Object>) coderizer.normalize(hzhObject);
    }

    /**
     * The replacement is global and affects every later call made through this class.
     */
    public static void overrideCoderizer(ICoderizer coderizer) {
        HZHUtils.coderizer = coderizer;
    }

    /**
     * Entries whose coder is null are removed in place through the iterator, which avoids a
     * ConcurrentModificationException. The same map is returned, and a non-null wrapper holding a
     * null value is kept.
     */
    public static HZHMap removeEmptyValues(HZHMap hzhMap) {
        Iterator<Map.Entry<String, ICoder>> it = hzhMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ICoder> e = it.next();
            if (e.getValue() == null) {
                it.remove();
            }
        }
        return hzhMap;
    }

    /**
     * A null or empty input gives an empty HZHArray. Each element is encoded with toMap, and
     * elements that encode to null are dropped, so the result can be shorter than the input.
     */
    protected static HZHArray toArray(Object[] array) throws IllegalArgumentException, IllegalAccessException {
        if (array == null || array.length == 0) {
            return new HZHArray();
        }

        List<ICoder> list = new ArrayList<ICoder>();
        for (Object o : array) {
            HZHMap hzhObj = toMap(o);
            if (hzhObj != null) {
                list.add(hzhObj);
            }
        }
        return HZHArray.fromList(list);
    }

    /**
     * The decoding path is chosen from the first element only. When that element is an HZHMap,
     * every element is cast to HZHMap; otherwise the array's own toArray handles the conversion. A
     * null or empty array gives a zero-length array of c.
     */
    protected static <V> V[] toArray(HZHArray hzhArray, Class<V> c) throws InstantiationException, IllegalAccessException {

        if (hzhArray == null || hzhArray.getValue() == null || hzhArray.getValue().size() == 0) {
            return (V[]) Array.newInstance(c, 0);
        }
        List<ICoder> hzhs = hzhArray.getValue();
        ICoder hzh = hzhs.get(0);
        if (hzh instanceof HZHMap) { // TypeObject
            V[] v = (V[]) Array.newInstance(c, hzhs.size());
            for (int i = 0; i < v.length; i++) {
                v[i] = convert(c, (HZHMap) hzhs.get(i));
            }
            return v;
        } else { // Wrapper
            return hzhArray.toArray(c);
        }
    }

    public static String toJsonString(ICoder coder) {
        StringBuilder sb = new StringBuilder();
        toJsonString(coder, sb);
        return sb.toString();
    }

    /**
     * Appends to the shared builder recursively, and a null coder becomes the literal null.
     */
    protected static void toJsonString(ICoder coder, StringBuilder sb) {
        if (coder != null) {
            int hzhType = coder.getHZHType();
            if (coder instanceof HZHArray) {
                sb.append("[");
                HZHArray hzhArray = (HZHArray) coder;
                if (hzhArray.getValue() != null && hzhArray.getValue().size() > 0) {
                    for (ICoder e : hzhArray.getValue()) {
                        toJsonString(e, sb);
                        sb.append(",");
                    }
                    // A comma follows each element and the last one is then deleted. For two
                    // elements 1 and 2 the builder goes "[1," then "[1,2," then "[1,2", and the
                    // closing bracket makes "[1,2]". The emptiness check keeps "[" from being
                    // deleted.
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("]");
            } else if (coder instanceof HZHByteArray) {
                sb.append("[");
                HZHByteArray byteArray = (HZHByteArray) coder;
                if (byteArray.getValue() != null && byteArray.getValue().length > 0) {
                    for (byte e : byteArray.getValue()) {
                        // Bytes print as signed decimals, so 0xFF appears as -1.
                        sb.append(e);
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("]");
            } else if (coder instanceof HZHMap) {
                HZHMap hzhMap = (HZHMap) coder;
                sb.append("{");
                if (hzhMap.size() > 0) {
                    for (Map.Entry<String, ICoder> e : hzhMap.entrySet()) {
                        // Keys are always quoted and escaped, and String.valueOf turns a null key
                        // into "null".
                        sb.append("\"").append(escapeJson(String.valueOf(e.getKey()))).append("\"").append(":");
                        toJsonString(e.getValue(), sb);
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("}");
            } else if (coder instanceof HZHWrapper) {
                Object obj = ((HZHWrapper<?>) coder).getValue();
                if (obj != null) {
                    // binarySearch gives correct results only while NUMBER_TYPES stays sorted. A
                    // wrapper holding the number 5 is written as 5, while any non-numeric wrapper
                    // is quoted, for example a string a"b becomes "a\"b".
                    if (Arrays.binarySearch(NUMBER_TYPES, hzhType) < 0) {
                        sb.append("\"").append(escapeJson(obj.toString())).append("\"");
                    } else {
                        sb.append(obj.toString());
                    }
                } else {
                    sb.append("null");
                }
            } else {
                // Any other coder is encoded to a map and written as an object. If encoding fails,
                // the trace is printed and the literal null is appended.
                try {
                    toJsonString(toMap(coder), sb);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    sb.append("null");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    sb.append("null");
                }
            }
        } else {
            sb.append("null");
        }
    }

    private static String escapeJson(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (ch < 0x20) {
                        out.append(String.format("\\u%04x", (int) ch));
                    } else {
                        out.append(ch);
                    }
            }
        }
        return out.toString();
    }

    /**
     * Encodes any object into an HZHMap through the shared coderizer.
     */
    public static HZHMap toMap(Object o) throws IllegalArgumentException, IllegalAccessException {
        return coderizer.encode(o);
    }

    /**
     * Returns null after printing the trace when either checked exception occurs; runtime
     * exceptions still propagate to the caller.
     */
    public static <T> T tryConvert(Class<T> clz, Map<String, ? extends ICoder> map) {
        try {
            return HZHUtils.<T> convert(clz, map);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
