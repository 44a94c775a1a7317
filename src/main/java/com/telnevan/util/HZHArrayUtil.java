/*
 * Wraps each list element in the matching HZH coder, collects the coders in order into an ICoder
 * list, and sets that list as the value of a new HZHArray; an empty list gives an array holding an
 * empty list.
 */
package com.telnevan.util;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHDouble;
import com.telnevan.model.HZHFloat;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHString;

import java.util.ArrayList;
import java.util.List;

/**
 * HZHArray常用工具类
 */
public class HZHArrayUtil {

    
    public static HZHArray toHZHDoubleArray(List<Double> list){
        HZHArray array = new HZHArray();
        List<ICoder> coderList = new ArrayList<ICoder>();
        // Unboxing in the loop throws NullPointerException on a null element, and the int and long
        // versions do the same.
        for(double item:list){
            coderList.add(new HZHDouble(item));
        }
        array.setValue(coderList);
        return array;
    }
    
    public static HZHArray toHZHFloatArray(List<Float> list){
        HZHArray array = new HZHArray();
        List<ICoder> coderList = new ArrayList<ICoder>();
        // Each Float widens to double and is cast back, which yields the same float value.
        for(double item:list){
            coderList.add(new HZHFloat((float)item));
        }
        array.setValue(coderList);
        return array;
    }

    public static HZHArray toHZHIntArray(List<Integer> list){
        HZHArray array = new HZHArray();
        List<ICoder> coderList = new ArrayList<ICoder>();
        for(int item:list){
            coderList.add(new HZHInt(item));
        }
        array.setValue(coderList);
        return array;
    }

    public static HZHArray toHZHLongArray(List<Long> list){
        HZHArray array = new HZHArray();
        List<ICoder> coderList = new ArrayList<ICoder>();
        for(long item:list){
            coderList.add(new HZHLong(item));
        }
        array.setValue(coderList);
        return array;
    }

    public static HZHArray toHZHStringArray(List<String> list){
        HZHArray array = new HZHArray();
        List<ICoder> coderList = new ArrayList<ICoder>();
        // Strings are not unboxed, so null elements are passed to HZHString as they are.
        for(String item:list){
            coderList.add(new HZHString(item));
        }
        array.setValue(coderList);
        return array;
    }

}
