/*
 * Stands in for the app's backend: its in-memory state for one run, seeded from a data file (seed.json), as tables
 * of HZHMap records, with the generic filter and paging that the operations share.
 */
package com.pelvovio.stub.server;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHByte;
import com.telnevan.model.HZHDouble;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;
import com.telnevan.model.HZHWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class Store {

    public static final String DEFAULT_DATA = "stubs/server/src/main/resources/seed.json";

    final Map<String, List<HZHMap>> tables = new ConcurrentHashMap<>();
    final AtomicLong nextId = new AtomicLong(100000);
    /** verification codes per phone/address, and the addresses whose code was checked */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, Boolean> verified = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public Store(String dataFile, String httpBase) throws IOException {
        // "${http}" in the data file stands for this run's HTTP base (files it hands out)
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8).replace("${http}", httpBase);
        Map<String, Object> seed = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create().fromJson(text, Map.class);
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            List<HZHMap> rows = t(e.getKey());
            for (Object row : (List<Object>) e.getValue()) {
                rows.add((HZHMap) coder(row));
            }
        }
    }

    public List<HZHMap> t(String table) {
        return tables.computeIfAbsent(table, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Stores a record under a new id (unless it brings one) and returns it. */
    public HZHMap add(String table, HZHMap record) {
        if (!record.containsKey("id")) {
            record.put("id", nextId());
        }
        t(table).add(record);
        return record;
    }

    public long nextId() {
        return nextId.incrementAndGet();
    }

    public HZHMap byId(String table, Object id) {
        String key = id instanceof ICoder ? s((ICoder) id) : (id == null ? null : id.toString());
        return key == null ? null : first(table, r -> key.equals(s(r.get("id"))));
    }

    /** A copy of a table's rows, to walk while other threads (requests, tests) add to it. */
    private List<HZHMap> rows(String table) {
        List<HZHMap> rows = t(table);
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }

    public HZHMap first(String table, Predicate<HZHMap> filter) {
        for (HZHMap r : rows(table)) {
            if (filter.test(r)) {
                return r;
            }
        }
        return null;
    }

    public List<HZHMap> all(String table, Predicate<HZHMap> filter) {
        List<HZHMap> out = new ArrayList<>();
        for (HZHMap r : rows(table)) {
            if (filter.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The value as text (null for a missing/empty value or a non-wrapper). */
    public static String s(ICoder c) {
        if (c instanceof HZHWrapper) {
            Object v = ((HZHWrapper<?>) c).getValue();
            return v == null || "".equals(v.toString()) ? null : v.toString();
        }
        return null;
    }

    public static List<String> strings(ICoder c) {
        List<String> out = new ArrayList<>();
        if (c instanceof HZHArray && ((HZHArray) c).getValue() != null) {
            for (ICoder x : ((HZHArray) c).getValue()) {
                if (s(x) != null) {
                    out.add(s(x));
                }
            }
        } else if (s(c) != null) {
            for (String x : s(c).split(",")) {
                out.add(x.trim());
            }
        }
        return out;
    }

    /** True when, for each given key the request sets, the record holds that value (or one of those values). */
    public static boolean match(HZHMap record, HZHMap p, String... keys) {
        for (String k : keys) {
            List<String> wanted = strings(p.get(k));
            if (!wanted.isEmpty() && !wanted.contains(s(record.get(k)))) {
                return false;
            }
        }
        return true;
    }

    /** True when the request sets no keyword or one of the fields contains it. */
    public static boolean keyword(HZHMap record, String keyword, String... fields) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (String f : fields) {
            String v = s(record.get(f));
            if (v != null && v.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** The client's paged list: {result, count, total, has_more} from offset/limit (limit 10 by default). */
    public static HZHMap page(List<HZHMap> list, HZHMap p) {
        int offset = Math.max(0, p.getInt("offset", 0));
        int limit = p.getInt("limit", 10);
        int end = limit <= 0 ? list.size() : Math.min(list.size(), offset + limit);
        List<HZHMap> part = offset < end ? list.subList(offset, end) : new ArrayList<HZHMap>();
        return new HZHMap().put("result", HZHArray.fromList(part)).put("count", part.size())
                .put("total", list.size()).put("has_more", end < list.size());
    }

    /** Distance in metres between two "longitude,latitude" texts; unknown positions sort last. */
    public static double distance(String a, String b) {
        try {
            String[] x = a.split(","), y = b.split(",");
            double lat1 = Math.toRadians(Double.parseDouble(x[1])), lat2 = Math.toRadians(Double.parseDouble(y[1]));
            double dLng = Math.toRadians(Double.parseDouble(y[0]) - Double.parseDouble(x[0]));
            return 6371000 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    public static List<HZHMap> byDistance(List<HZHMap> list, String from) {
        if (from != null) {
            list.sort(Comparator.comparingDouble(r -> distance(from, s(r.get("long_lat")))));
        }
        return list;
    }

    /** A user as others see it: without the password. */
    public static HZHMap publicUser(HZHMap user) {
        HZHMap u = user.clone();
        u.remove("pwd");
        u.put("userId", user.getString("id"));
        return u;
    }

    /** The request's values, minus the session keys, to store in a record. */
    public static HZHMap fields(HZHMap p, String... skip) {
        HZHMap r = p.clone();
        r.remove("token");
        r.remove("_token");
        for (String k : skip) {
            r.remove(k);
        }
        return r;
    }

    /** JSON values of the data file as HZH values (whole numbers as int when they fit, else long). */
    @SuppressWarnings("unchecked")
    static ICoder coder(Object o) {
        if (o instanceof Map) {
            HZHMap m = new HZHMap();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                m.put(e.getKey(), coder(e.getValue()));
            }
            return m;
        } else if (o instanceof List) {
            List<ICoder> l = new ArrayList<>();
            for (Object x : (List<Object>) o) {
                l.add(coder(x));
            }
            return HZHArray.fromList(l);
        } else if (o instanceof Long) {
            long v = (Long) o;
            return v == (int) v ? new HZHInt((int) v) : new HZHLong(v);
        } else if (o instanceof Double) {
            return new HZHDouble((Double) o);
        } else if (o instanceof Boolean) {
            return new HZHByte((byte) ((Boolean) o ? 1 : 0));
        }
        return new HZHString((String) o);
    }
}
