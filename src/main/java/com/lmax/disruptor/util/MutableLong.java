/*
 * Holds a single long, starting at zero unless given, that callers read, overwrite or increment
 * without any synchronization.
 */
package com.lmax.disruptor.util;

public class MutableLong
{
    private long value = 0L;

    public MutableLong()
    {
    }

    public MutableLong(final long value)
    {
        this.value = value;
    }

    public long get()
    {
        return value;
    }

    public void increment()
    {
        ++value;
    }

    public void set(final long newValue)
    {
        value = newValue;
    }
}
