/*
 * Supplies the object, array and field access that the coder relies on. Whether
 * UnsafeUtil.unsafe() is available is checked once, at class initialization, and that result
 * selects reflection-based or Unsafe-based adaptors for the rest of the run. The same flag decides
 * whether instances are allocated without running constructors. Decoded arrays can also be exposed
 * as fixed-size, read-only lists that read through an adaptor.
 */
package com.telnevan.serializer;

import com.telnevan.util.UnsafeUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;

import sun.misc.Unsafe;

public class DefaultResolveContext implements IResolveContext {
    /**
     * Holds no state, so a single shared instance serves every component type.
     */
    protected static ReflectArrayAdaptor reflectArrayAdaptor = new ReflectArrayAdaptor();
    protected static boolean unsafeAllowed = false;

    static {
        unsafeAllowed = UnsafeUtil.unsafe() != null;
    }

    @Override
    public IArrayAdaptor getArrayAdaptor(Class<?> componentType) {
        // Unsafe adaptors are created on each call because their base offset and index scale
        // depend on the component type.
        return !unsafeAllowed ? reflectArrayAdaptor : new UnsafeArrayAdaptor(componentType);
    }

    @Override
    public IFieldAdaptor getFieldAdaptror(Field field) {
        return !unsafeAllowed ? new ReflectFieldAdaptor(field) : new UnsafeFieldAdaptor(field);
    }

    @Override
    public Object newArray(Class<?> componentType, int len) {
        return Array.newInstance(componentType, len);
    }

    @Override
    public <T> T newInstance(Class<T> clazz) {
        if (unsafeAllowed)
            try {
                return (T) UnsafeUtil.unsafe().allocateInstance(clazz);
            } catch (InstantiationException ignore) {
            }

        try {
            return (T) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<?> wrapArrayToList(Object arr, int len, Class<?> componentType) {
        // Binds the list to an adaptor for componentType and takes its length from len, not from
        // the array.
        return new SimpleReadonlyArrayList(len, arr, getArrayAdaptor(componentType));
    }

    protected static class ReflectArrayAdaptor implements IArrayAdaptor {

        @Override
        public int getLength(Object arr) {
            return Array.getLength(arr);
        }

        @Override
        public Object getValue(Object arr, int idx) {
            return Array.get(arr, idx);
        }

        @Override
        public void setValue(Object arr, int idx, Object val) {
            Array.set(arr, idx, val);
        }

    }

    protected static class ReflectFieldAdaptor implements IFieldAdaptor {
        Field field;

        public ReflectFieldAdaptor(Field field) {
            this.field = field;
        }

        @Override
        public Object getValue(Object target) {
            try {
                return field.get(target);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                throw new RuntimeException("cannot read field " + field, e);
            }
        }

        @Override
        public void setValue(Object target, Object value) {
            // A null value is skipped, so the field keeps its current value.
            if (value != null) {
                try {
                    field.set(target, value);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    throw new RuntimeException("cannot write field " + field, e);
                }
            }
        }

    }

    /**
     * Gives a fixed-size view with no copy. Each get reads through the adaptor, so later changes
     * to the backing array show up in the list, while add, remove and set throw.
     */
    protected static class SimpleReadonlyArrayList extends AbstractList<Object> {
        private int size;
        private Object array;
        private IArrayAdaptor adaptor;

        public SimpleReadonlyArrayList(int size, Object array, IArrayAdaptor ada) {
            this.size = size;
            this.array = array;
            this.adaptor = ada;
        }

        @Override
        public void add(int index, Object element) {
            throw new RuntimeException("it's a readonly list");
        }

        @Override
        public Object get(int index) {
            return adaptor.getValue(array, index);
        }

        @Override
        public Object remove(int index) {
            throw new RuntimeException("it's a readonly list");
        }

        @Override
        public Object set(int index, Object element) {
            throw new RuntimeException("it's a readonly list");
        }

        @Override
        public int size() {
            return size;
        }

    }

    protected static class UnsafeArrayAdaptor implements IArrayAdaptor {
        private Class<?> componentType;
        private long arrayOffset;
        private long scaleOffset;

        public UnsafeArrayAdaptor(Class<?> componentType) {
            // A null component type is treated as Object, which selects the reference-array
            // offsets.
            if (componentType == null) componentType = Object.class;
            this.componentType = componentType;
            if (!componentType.isPrimitive()) {
                this.arrayOffset = Unsafe.ARRAY_OBJECT_BASE_OFFSET;
                this.scaleOffset = Unsafe.ARRAY_OBJECT_INDEX_SCALE;
            } else {
                // For primitives, the base offset and scale are read from the matching primitive
                // array class, such as int[] for int.class.
                Class<?> arrType = Array.newInstance(componentType, 0).getClass();
                this.arrayOffset = UnsafeUtil.getArrayBaseOffset(arrType);
                this.scaleOffset = UnsafeUtil.getArrayIndexScale(arrType);
            }
        }

        @Override
        public int getLength(Object arr) {
            return Array.getLength(arr);
        }

        @Override
        public Object getValue(Object arr, int idx) {
            // The element address is base + idx * scale. For example, index 3 with a scale of 4 is
            // at base + 12. Because scaleOffset is long, the product is computed in long.
            return UnsafeUtil.getValue(arr, arrayOffset + idx * scaleOffset, componentType);
        }

        @Override
        public void setValue(Object arr, int idx, Object val) {
            UnsafeUtil.setValue(arr, arrayOffset + idx * scaleOffset, val, componentType);
        }

    }

    protected static class UnsafeFieldAdaptor implements IFieldAdaptor {
        Field field;
        long offset;
        Class<?> clazz;

        public UnsafeFieldAdaptor(Field field) {
            this.field = field;
            // The field offset is computed once here and reused for every read and write.
            offset = UnsafeUtil.unsafe().objectFieldOffset(field);
            this.clazz = field.getType();
        }

        @Override
        public Object getValue(Object target) {
            return UnsafeUtil.getValue(target, offset, clazz);
        }

        @Override
        public void setValue(Object target, Object value) {
            // As in the reflective adaptor, a null value leaves the field untouched.
            if (value != null) UnsafeUtil.setValue(target, offset, value, clazz);
        }

    }
}
