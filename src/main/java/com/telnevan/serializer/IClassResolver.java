/*
 * Defines how a class is resolved into the field descriptors that the coder walks. Each
 * FieldHolder supplies the map key name, the declared type, optional generic component types, the
 * adaptor used to read and write the field, and the reflective Field. The constructor sets neither
 * the adaptor nor the component types, so a resolver must set the adaptor before the coder calls
 * getFieldAdaptor.
 */
package com.telnevan.serializer;

import java.lang.reflect.Field;

public interface IClassResolver {
    static class FieldHolder {
        private String name;
        private Class<?> type;
        /**
         * Stays null unless it is set. In that case, decoding an array field falls back to the
         * array class's own component type.
         */
        private Class<?>[] componentTypes;
        private IFieldAdaptor fieldAdaptor;
        private Field field;

        public FieldHolder(String name, Class<?> type, Field field) {
            this.name = name;
            this.type = type;
            this.field = field;
        }

        public Class<?>[] getComponentTypes() {
            return componentTypes;
        }

        public Field getField() {
            return field;
        }

        public IFieldAdaptor getFieldAdaptor() {
            return fieldAdaptor;
        }

        public String getName() {
            return name;
        }

        public Class<?> getType() {
            return type;
        }

        public void setComponentTypes(Class<?>[] componentTypes) {
            this.componentTypes = componentTypes;
        }

        public void setField(Field field) {
            this.field = field;
        }

        public void setFieldAdaptor(IFieldAdaptor fieldAdaptor) {
            this.fieldAdaptor = fieldAdaptor;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(Class<?> type) {
            this.type = type;
        }

    }

    /**
     * DefaultCoderizer treats a null return as a class that cannot be resolved and throws.
     */
    FieldHolder[] resolveClass(Class<?> clazz);

}
