/*
 * Wraps a String as a coder with type tag 2001. Writing goes through the final write of
 * HZHWrapper, which emits the tag before the string. Reading restores the value from either a
 * plain input or an appendable input that takes a resume context.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * java.lang.String
 */
public class HZHString extends HZHWrapper<String> implements IResumableCoder {

    public static final int HZHTYPE = 2001;
    private static final long serialVersionUID = 4276934477262954783L;

    public HZHString() {
    }

    public HZHString(String s) {
        value = s;
    }

    @Override
    public ICoder clone() {
        // The copy shares the same String reference, and because String is immutable the two
        // coders cannot affect each other's value.
        HZHString clone = new HZHString();
        if (value != null) {
            clone.value = this.value;
        }
        return clone;
    }

    @Override
    public int getHZHType() {
        return HZHTYPE;
    }

    @Override
    protected void readProperties(IInput input) throws IOException {
        value = input.readString();
    }

    @Override
    public void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException {
        this.value = input.readString(context);
    }

    @Override
    public void reset() {
    }

    @Override
    public String toString() {
        String v = value;
        // A 150-character value is shown as its first 97 characters plus "...", so the printed
        // value is at most 100 characters long.
        if (value != null && value.length() > 100) {
            v = value.substring(0, 97) + "...";
        }
        return "HZHString [value=" + v + "]";
    }

    @Override
    protected void writeProperties(IOutput output) throws IOException {
        // Only the string is written here, because HZHWrapper.write has already written the type
        // tag in front of it.
        output.write(value);
    }
}
