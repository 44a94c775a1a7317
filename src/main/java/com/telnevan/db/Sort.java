/*
 * Describes one sort: a property, descending or not, and case-sensitive or not. The constructor
 * sets those three values, and customExpression can only be set afterwards.
 */
package com.telnevan.db;

/**
 * A sort on a property; with customExpression the property is an expression.
 */
public class Sort {

    private String property;
    private boolean desc;
    private boolean ignoreCase;
    /**
     * False unless setCustomExpression is called; the constructor does not take it.
     */
    private boolean customExpression;

    public Sort(String property, boolean desc, boolean ignoreCase) {
        this.property = property;
        this.desc = desc;
        this.ignoreCase = ignoreCase;
    }

    public boolean getCustomExpression() {
        return customExpression;
    }

    public boolean getDesc() {
        return desc;
    }

    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    public String getProperty() {
        return property;
    }

    public void setCustomExpression(boolean customExpression) {
        this.customExpression = customExpression;
    }

}
