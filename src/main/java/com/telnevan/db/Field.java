package com.telnevan.db;

/**
 * An attribute to load: the property, an operator applied to it, and the key it is returned under.
 */
public class Field {

    private String property;
    private int operator;
    private String key;

    public Field(String property, int operator, String key) {
        this.property = property;
        this.operator = operator;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getOperator() {
        return operator;
    }

    public String getProperty() {
        return property;
    }

}
