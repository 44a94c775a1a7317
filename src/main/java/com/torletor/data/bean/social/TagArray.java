/*
 * Holds a String array named result, with a getter and setter.
 */
package com.torletor.data.bean.social;

public class TagArray {
    private String[] result;

    public String[] getResult() {
        return result;
    }

    public void setResult(String[] result) {
        this.result = result;
    }
}
