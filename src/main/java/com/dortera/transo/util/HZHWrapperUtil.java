/*
 * Converts values between the library's ICoder types, such as HZHInt, HZHMap and HZHArray, and the
 * Parcelable wrappers this package uses, the *Wrapper classes and HZHData. wrap goes from library
 * values to wrappers and recurses through maps; unwrap goes back and recurses through arrays and
 * HZHData. Types that neither of them handles give null. Request and Response objects from the
 * client library are rebuilt as this package's Request and Response with their data converted, and
 * wrapCoder lifts boxed Java numbers and strings into ICoder values.
 */
package com.dortera.transo.util;

import android.os.Parcelable;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHByte;
import com.telnevan.model.HZHByteArray;
import com.telnevan.model.HZHDouble;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHFloat;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;
import com.dortera.transo.IAndroidCoder;
import com.dortera.transo.Request;
import com.dortera.transo.Response;
import com.dortera.transo.model.HZHArrayWrapper;
import com.dortera.transo.model.HZHByteArrayWrapper;
import com.dortera.transo.model.HZHByteWrapper;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.model.HZHDoubleWrapper;
import com.dortera.transo.model.HZHEventWrapper;
import com.dortera.transo.model.HZHFloatWrapper;
import com.dortera.transo.model.HZHIntWrapper;
import com.dortera.transo.model.HZHLongWrapper;
import com.dortera.transo.model.HZHStringWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HZHWrapperUtil {
    public static ICoder unwrap(Parcelable parcelable) {
        // Wrapper types are tested before the plain ICoder case, so a wrapper that is also an
        // ICoder is converted rather than returned unchanged; any other input gives null.
        if (parcelable instanceof HZHArrayWrapper) {
            return unwrap((HZHArrayWrapper) parcelable);
        } else if (parcelable instanceof HZHData) {
            return unwrap((HZHData) parcelable);
        } else if (parcelable instanceof ICoder) {
            return (ICoder) parcelable;
        }
        return null;
    }

    public static ICoder unwrap(HZHArrayWrapper array) {
        if (array != null) {
            List<ICoder> list = new ArrayList<>();
            // Non-Parcelable elements are kept as they are; Parcelable ones go through
            // unwrap(Parcelable), which can add a null element for a type it does not handle.
            for (ICoder coder : array.getValue()) {
                if (!(coder instanceof Parcelable)) {
                    list.add(coder);
                } else {
                    list.add(unwrap((Parcelable) coder));
                }
            }
            return HZHArray.fromList(list);
        }
        return null;
    }

    /**
     * Never returns null: null or empty data gives an empty HZHMap.
     */
    public static HZHMap unwrap(HZHData data) {
        HZHMap toCoder = new HZHMap();
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, IAndroidCoder> entry : data.entrySet()) {
                IAndroidCoder value = entry.getValue();
                toCoder.put(entry.getKey(), unwrap(value));
            }
        }
        return toCoder;
    }

    public static IAndroidCoder wrap(ICoder iCoder) {
        // The IAndroidCoder pass-through is checked last, so it applies only to values that match
        // none of the library types; an unknown type gives null, and wrap(HZHMap) leaves such
        // entries out.
        if (iCoder instanceof HZHInt) {
            return new HZHIntWrapper(((HZHInt) iCoder).getValue());
        } else if (iCoder instanceof HZHLong) {
            return new HZHLongWrapper(((HZHLong) iCoder).getValue());
        } else if (iCoder instanceof HZHFloat) {
            return new HZHFloatWrapper(((HZHFloat) iCoder).getValue());
        } else if (iCoder instanceof HZHDouble) {
            return new HZHDoubleWrapper(((HZHDouble) iCoder).getValue());
        } else if (iCoder instanceof HZHByte) {
            return new HZHByteWrapper(((HZHByte) iCoder).getValue());
        } else if (iCoder instanceof HZHString) {
            return new HZHStringWrapper(((HZHString) iCoder).getValue());
        } else if (iCoder instanceof HZHArray) {
            return new HZHArrayWrapper((HZHArray) iCoder);
        } else if (iCoder instanceof HZHMap) {
            // Maps recurse through wrap(HZHMap) and become HZHData.
            return wrap((HZHMap) iCoder);
        } else if (iCoder instanceof HZHEvent) {
            return new HZHEventWrapper((HZHEvent) iCoder);
        } else if (iCoder instanceof HZHByteArray) {
            return new HZHByteArrayWrapper(((HZHByteArray) iCoder).getValue());
        } else if ((iCoder instanceof IAndroidCoder)) {
            return (IAndroidCoder) iCoder;
        }
        return null;
    }

    public static IAndroidCoder wrap(List<HZHMap> dataList) {
        List<ICoder> arrayList = new ArrayList<ICoder>();
        arrayList.addAll(dataList);
        // The maps become one HZHArray, which wrap turns into an HZHArrayWrapper.
        return wrap(HZHArray.fromList(arrayList));
    }

    public static Request wrap(com.dortera.transo.clientlib.Request inner) {
        // The request id is copied separately because the constructor takes only the event type,
        // the subtype and the data.
        Request res = new Request(inner.getEventType(), inner.getSubType(), wrap(inner.getData()));
        res.setRequestId(inner.getRequestId());
        return res;
    }

    public static Response wrap(com.dortera.transo.clientlib.Response inner) {
        ICoder iCoder = inner.getResponse().getData();
        // a map holding only "value" is unwrapped to that value
        if (iCoder instanceof HZHMap) {
            HZHMap map = (HZHMap) iCoder;
            if (map.size() == 1 && map.containsKey("value")) {
                iCoder = map.get("value");
            }
        }
        // Example: data {value: 5} becomes the wrapper of 5, while {value: 5, n: 1} stays a map
        // and becomes HZHData. The inner request and the tag are converted as well.
        return new Response(inner.getResponse().getCode(), wrap(inner.getRequest()), wrap(iCoder), wrap(inner.getResponse().getTag()));
    }

    public static HZHData wrap(HZHMap dataMap) {
        HZHData toCoder = new HZHData();
        // A null or empty map gives an empty HZHData; entries whose value has no wrapper are left
        // out rather than stored as null.
        if (dataMap != null && dataMap.size() > 0) {
            for (Map.Entry<String, ICoder> entry : dataMap.entrySet()) {
                String key = entry.getKey();
                ICoder value = entry.getValue();
                IAndroidCoder iCoder = wrap(value);
                if (iCoder != null) {
                    toCoder.put(key, iCoder);
                }
            }
        }
        return toCoder;
    }

    /**
     * Values already encoded pass through; Integer, Long, Double, Float, Byte and String become
     * their HZH types, and anything else, such as Boolean or Short, gives null.
     */
    public static ICoder wrapCoder(Object object) {
        if (object instanceof ICoder) {
            return (ICoder) object;
        } else if (object instanceof Integer) {
            return new HZHInt((Integer) object);
        } else if (object instanceof Long) {
            return new HZHLong((Long) object);
        } else if (object instanceof Double) {
            return new HZHDouble((Double) object);
        } else if (object instanceof Float) {
            return new HZHFloat((Float) object);
        } else if (object instanceof Byte) {
            return new HZHByte((Byte) object);
        } else if (object instanceof String) {
            return new HZHString((String) object);
        }
        return null;
    }
}
