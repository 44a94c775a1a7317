/*
 * Base class for coders that hold a single value of type T. Both write and read are final. Write
 * emits the subclass's type tag and then its properties, while read only calls readProperties and
 * never consumes a tag itself. Subclasses supply clone, the type and the property hooks.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;

import java.io.IOException;

public abstract class HZHWrapper<T> implements ICoder {
    private static final long serialVersionUID = -5277032170884408576L;
    protected T value;

    @Override
    public ICoder clone() {
        // Every concrete subclass must override clone, because calling the base version always
        // throws.
        throw new RuntimeException("should be overrided in subclass");
    }

    public T getValue() {
        return value;
    }

    @Override
    public long objectId() {
        // The id is hashCode widened to long, so it is unique only as far as hashCode is.
        return this.hashCode();
    }

    @Override
    final public void read(IInput input) throws IOException {
        readProperties(input);
    }

    protected void readProperties(IInput input) throws IOException {

    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HZHWrapper [value=" + value + "]";
    }

    @Override
    final public void write(IOutput output) throws IOException {
        // The type tag goes out before the payload, so every written wrapper begins with its type
        // number.
        output.write(this.getHZHType());
        writeProperties(output);
    }

    protected void writeProperties(IOutput output) throws IOException {

    }
}
