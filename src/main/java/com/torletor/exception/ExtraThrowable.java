/*
 * A Throwable that can carry one arbitrary object next to the usual message and cause, which the
 * catching code reads back with getExtra.
 */
package com.torletor.exception;

public class ExtraThrowable extends Throwable {
    public ExtraThrowable() {
        super();
    }

    public ExtraThrowable(String detailMessage) {
        super(detailMessage);
    }

    public ExtraThrowable(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ExtraThrowable(Throwable throwable, Object extra) {
        super(throwable);
        this.mExtra = extra;
    }

    private Object mExtra;

    @SuppressWarnings("unchecked")
    public <T> T getExtra () {
        // The cast is unchecked because of erasure, so a wrong type shows up as a
        // ClassCastException where the caller assigns the result, not here.
        return (T) mExtra;
    }

    public ExtraThrowable setExtra (Object extra) {
        this.mExtra = extra;
        // Returning this allows throw new ExtraThrowable(msg).setExtra(x).
        return this;
    }}
