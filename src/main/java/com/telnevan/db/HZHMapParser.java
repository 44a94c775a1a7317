/*
 * Converts search criteria between ISearch/Search objects and HZHMap trees, in both directions,
 * through static methods with no shared state. parse(HZHMap) builds a Search from optional keys
 * and hands filters, fields and sorts to paired helpers. parse(ISearch) writes the same keys back.
 * Each helper pair reads and writes the same key constants. Filters recurse, because a filter's
 * value may itself be one filter or a list of sub-filters.
 */
package com.telnevan.db;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;
import com.telnevan.model.utils.HZHUtils;

import java.util.ArrayList;
import java.util.List;

public class HZHMapParser {
    /**
     * Both directions use these keys, so renaming one changes what is written and what is expected
     * on read.
     */
    private static final String CUSTOM_EXPRESSION = "customExpression";
    private static final String DESC = "desc";
    private static final String DISTINCT = "distinct";
    private static final String FETCHES = "fetches";
    private static final String FIELDS = "fields";
    private static final String FILTERS = "filters";
    private static final String IGNORE_CASE = "ignoreCase";
    private static final String IS_DISJUNCTION = "disjunction";
    private static final String KEY = "key";
    private static final String LIMIT = "limit";
    private static final String OFFSET = "offset";
    private static final String OPERATOR = "operator";
    private static final String PROPERTY = "property";
    private static final String RESULT_MODE = "resultMode";
    private static final String SCHEMA = "schema";
    private static final String SORTS = "sorts";
    private static final String VALUE = "value";

    public static ISearch parse(HZHMap object) {
        // The schema is read without a containsKey check. Every other key below is optional.
        Search search = new Search(object.getString(SCHEMA));
        if (object.containsKey(FILTERS)) {
            search.setFilter(parseFilter((HZHMap) object.get(FILTERS)));
        }

        if (object.containsKey(FIELDS)) {
            search.setFields(parseFields((HZHArray) object.get(FIELDS)));
        }
        if (object.containsKey(FETCHES)) {
            HZHArray fetches = (HZHArray) object.get(FETCHES);
            // A key can be present but mapped to null, so the array is checked before it is
            // converted.
            if (fetches != null) {
                search.setFetches(fetches.toList(String.class));
            }
        }
        if (object.containsKey(SORTS)) {
            search.setSorts(parseSorts((HZHArray) object.get(SORTS)));
        }
        if (object.containsKey(LIMIT)) {
            search.setLimit(object.getInt(LIMIT));
        }
        if (object.containsKey(OFFSET)) {
            search.setOffset(object.getInt(OFFSET));
        }
        if (object.containsKey(IS_DISJUNCTION)) {
            search.setDisjunction(object.getBoolean(IS_DISJUNCTION));
        }
        if (object.containsKey(DISTINCT)) {
            search.setDistinct(object.getBoolean(DISTINCT));
        }
        // When resultMode is absent it defaults to ISearch.RESULT_AUTO (0). Other absent scalars
        // keep whatever Search starts with.
        search.setResultMode(object.getInt(RESULT_MODE, ISearch.RESULT_AUTO));

        return search;
    }

    public static HZHMap parse(ISearch search) {
        HZHMap map = new HZHMap();
        // Scalars are written every time, even at default values, so a round trip sets them
        // explicitly.
        map.put(SCHEMA, search.getSchema());
        map.put(RESULT_MODE, search.getResultMode());
        map.put(DISTINCT, search.isDistinct());
        map.put(IS_DISJUNCTION, search.isDisjunction());
        map.put(OFFSET, search.getOffset());
        map.put(LIMIT, search.getLimit());

        List<Sort> sorts = search.getSorts();
        // Only null is checked here, unlike fetches and fields. An empty list reaches parseSorts,
        // which returns null for it.
        if (sorts != null) {
            map.put(SORTS, parseSorts(sorts));
        }
        List<String> fetches = search.getFetches();
        if (fetches != null && fetches.size() > 0) {
            // Each string is wrapped as an HZHString so the array holds ICoder elements.
            List<ICoder> values = new ArrayList<>();
            for (String fetch : fetches) {
                values.add(new HZHString(fetch));
            }
            HZHArray array = HZHArray.fromList(values);
            map.put(FETCHES, array);
        }
        List<Field> fields = search.getFields();
        if (fields != null && fields.size() > 0) {
            map.put(FIELDS, parseFields(fields));
        }
        Filter filter = search.getFilter();
        if (filter != null) {
            map.put(FILTERS, parseFilter(filter));
        }

        // Marks the map's kind. parse(HZHMap) does not read this key.
        map.put("__type", "ISearch");

        return map;
    }

    public static Field parseField(HZHMap object) {
        // The constructor takes property, operator and key in that order, which differs from the
        // write order in parseField(Field).
        return new Field(object.getString(PROPERTY), object.getInt(OPERATOR), object.getString(KEY));
    }

    private static HZHMap parseField(Field field) {
        HZHMap m = new HZHMap();
        m.put(KEY, field.getKey());
        m.put(OPERATOR, field.getOperator());
        m.put(PROPERTY, field.getProperty());
        return m;
    }

    public static HZHArray parseFields(List<Field> fields) {
        // A null or empty list yields null rather than an empty array.
        if (fields == null || fields.size() == 0) return null;

        List<ICoder> result = new ArrayList<>();

        for (Field field : fields) {
            result.add(parseField(field));
        }
        return HZHArray.fromList(result);
    }

    public static List<Field> parseFields(HZHArray fields) {
        // Elements that are not HZHMap are skipped, so the result can be shorter than the input,
        // even empty.
        if (fields == null || fields.getValue().size() == 0) return null;

        List<Field> result = new ArrayList<>();
        for (ICoder f : fields.getValue()) {
            if (f instanceof HZHMap) {
                result.add(parseField((HZHMap) f));
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Filter parseFilter(HZHMap fields) {
        Filter filter = new Filter();
        // The operator must be set before the value is decoded, because isTakesListOfSubFilters
        // below depends on it.
        filter.operator = fields.getInt(OPERATOR);
        if (fields.containsKey(PROPERTY)) {
            filter.setProperty(fields.getString(PROPERTY));
        }
        if (fields.containsKey(VALUE)) {
            ICoder value = fields.get(VALUE);
            // The value is decoded in this order: a map becomes one nested filter, and an array
            // becomes sub-filters only when the operator takes a list. Anything else, including an
            // array under any other operator, is normalized as a plain value.
            if (value instanceof HZHMap) {
                filter.setValue(parseFilter((HZHMap) value));
            } else if ((value instanceof HZHArray) && filter.isTakesListOfSubFilters()) {
                filter.setValue(parseFilters((HZHArray) value));
            } else {
                filter.setValue(HZHUtils.normalize(value));
            }
        }
        return filter;
    }

    public static HZHMap parseFilter(Filter filter) {
        // Mirrors the decoding in parseFilter(HZHMap): a Filter recurses, a List becomes
        // sub-filters only for a list-taking operator, and any other non-null value is coderized.
        HZHMap f = new HZHMap().put(OPERATOR, filter.getOperator()).put(PROPERTY, filter.getProperty());
        Object value = filter.getValue();
        if (value instanceof Filter) {
            value = parseFilter((Filter) value);
        } else if ((value instanceof List<?>) && filter.isTakesListOfSubFilters()) {
            value = parseFilters((List<Filter>) value);
        } else if (value != null) {
            value = HZHUtils.coderize(value);
        }
        // VALUE is written only when the converted value is an ICoder. A null value, or an empty
        // sub-filter list that parseFilters turns into null, leaves the key out.
        if (value instanceof ICoder) {
            f.put(VALUE, (ICoder) value);
        }
        f.put("__type", "Filter");
        return f;
    }

    public static HZHArray parseFilters(List<Filter> filters) {
        // Like the other list converters, this returns null for a null or empty list.
        if (filters == null || filters.size() == 0) return null;

        List<ICoder> result = new ArrayList<>();
        for (Filter f : filters) {
            result.add(parseFilter(f));
        }
        return HZHArray.fromList(result);
    }

    public static List<Filter> parseFilters(HZHArray filters) {
        // Non-map elements are skipped. Each map is decoded recursively by parseFilter.
        if (filters == null || filters.getValue().size() == 0) return null;

        List<Filter> result = new ArrayList<>();
        for (ICoder m : filters.getValue()) {
            if (m instanceof HZHMap) {
                result.add(parseFilter((HZHMap) m));
            }
        }
        return result;
    }

    public static Sort parseSort(HZHMap m) {
        // desc and ignoreCase go through the constructor. customExpression is set afterwards.
        Sort s = new Sort(m.getString(PROPERTY), m.getBoolean(DESC), m.getBoolean(IGNORE_CASE));
        s.setCustomExpression(m.getBoolean(CUSTOM_EXPRESSION));
        return s;
    }

    public static HZHMap parseSort(Sort sort) {
        // Each put returns the map, so the four keys are written in one chain.
        return new HZHMap().put(PROPERTY, sort.getProperty()).put(DESC, sort.getDesc())
                .put(IGNORE_CASE, sort.getIgnoreCase()).put(CUSTOM_EXPRESSION, sort.getCustomExpression());
    }

    public static HZHArray parseSorts(List<Sort> sorts) {
        if (sorts == null || sorts.size() == 0) return null;

        List<ICoder> result = new ArrayList<>();
        for (Sort s : sorts) {
            result.add(parseSort(s));
        }
        return HZHArray.fromList(result);
    }

    public static List<Sort> parseSorts(HZHArray sorts) {
        // Returns null for null or empty input. Elements that are not HZHMap are skipped.
        if (sorts == null || sorts.getValue().size() == 0) return null;

        List<Sort> result = new ArrayList<>();
        for (ICoder s : sorts.getValue()) {
            if (s instanceof HZHMap) {
                result.add(parseSort((HZHMap) s));
            }
        }
        return result;
    }

}
