/*
 * Saves an IAndroidCoder object graph to a file and loads it back, using the telnevan stream input
 * and output classes. Reading needs coderFactory, which maps integer tags to class names and
 * builds instances by reflection; the writer here is built without a factory. Both methods open
 * and close the file themselves through try-with-resources.
 */
package com.dortera.transo.util;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IOutput;
import com.telnevan.app.SimpleMapCoderFactory;
import com.telnevan.io.BufferBasedStreamInput;
import com.telnevan.io.BufferBasedStreamOutput;
import com.dortera.transo.IAndroidCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransoSerializationUtil {

    private static ICoderFactory coderFactory = new CoderFactory();

    public static IAndroidCoder readFromFile(File file) throws IOException {
        try (FileInputStream stream = new FileInputStream(file)) {
            BufferBasedStreamInput input = new BufferBasedStreamInput(coderFactory, stream);
            // Throws ClassCastException if the root object read is not an IAndroidCoder.
            return (IAndroidCoder) input.readRootObject();
        }
    }

    public static void writeToFile(IAndroidCoder coder, File file) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            IOutput output = new BufferBasedStreamOutput(stream);
            output.writeRoot(coder);
            // Flush and dispose run before try-with-resources closes the file stream, so buffered
            // bytes are handed to the file stream before it closes.
            output.flush();
            output.dispose();
        }
    }

    static class CoderFactory extends SimpleMapCoderFactory {

        public CoderFactory() {
            super(initMap());
        }

        private static Map<Integer, String> initMap() {
            Map<Integer, String> map = new HashMap<>();

            // Tag 1000 stands apart from the 2001-2009 run; for create to build a mapped class by
            // reflection, that class needs an accessible no-argument constructor.
            map.put(1000, "com.dortera.transo.model.HZHEventWrapper");
            map.put(2001, "com.dortera.transo.model.HZHStringWrapper");
            map.put(2002, "com.dortera.transo.model.HZHIntWrapper");
            map.put(2003, "com.dortera.transo.model.HZHLongWrapper");
            map.put(2004, "com.dortera.transo.model.HZHFloatWrapper");
            map.put(2005, "com.dortera.transo.model.HZHDoubleWrapper");
            map.put(2006, "com.dortera.transo.model.HZHByteWrapper");
            map.put(2007, "com.dortera.transo.model.HZHArrayWrapper");
            map.put(2008, "com.dortera.transo.model.HZHData");
            map.put(2009, "com.dortera.transo.model.HZHByteArrayWrapper");

            return map;
        }

        @Override
        public ICoder create(int tag) {
            // If no class comes back for the tag, or the class cannot be instantiated, the stack
            // trace (if any) is printed and the superclass create handles the tag.
            Class cls = getClass(tag);
            if (cls != null) {
                try {
                    return (ICoder) cls.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return super.create(tag);
        }
    }
}
