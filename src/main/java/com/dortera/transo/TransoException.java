/*
 * Exception with a numeric code and an optional tag. The superclass message reads
 * "code:<code>,message:<message>".
 */
package com.dortera.transo;

public class TransoException extends Exception {
    private int code;
    private String message;
    private Object tag;

    public TransoException(int code, String message) {
        this(code,message,null);
    }

    public TransoException(int code,String message,Throwable cause){
        super("code:"+code+",message:"+message,cause);
        this.code=code;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
