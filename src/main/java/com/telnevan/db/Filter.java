package com.telnevan.db;

/**
 * One condition: property, operator and value. With OP_AND or OP_OR the value is a list of
 * sub-filters.
 */
public class Filter {

    public static final int OP_AND = 100;
    public static final int OP_OR = 101;

    int operator;
    private String property;
    private Object value;

    public Filter() {
    }

    public int getOperator() {
        return operator;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public boolean isTakesListOfSubFilters() {
        return operator == OP_AND || operator == OP_OR;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
