/*
 * Starts a mapped-bus Client over a temporary file, sends one string and waits for the listener to
 * receive it. It then stops the client and checks that every thread that appeared during the test
 * has ended. Threads are found by diffing Thread.getAllStackTraces before and after, so any
 * unrelated thread started meanwhile is also joined and checked.
 */
package com.telnevan.io.mappedbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.model.HZHString;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A bus client writing to and reading back from one memory-mapped file.
 */
public class MappedBusTest {

    @Test
    public void readsBackWhatItSendsAndStopEndsItsThreads() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        File file = File.createTempFile("bus", ".dat");
        file.deleteOnExit();
        // Capacity 4, and add throws if the queue is full.
        final BlockingQueue<HZHString> read = new ArrayBlockingQueue<HZHString>(4);
        Client<HZHString> client = new Client<HZHString>(file.getPath(), 1 << 16, 256, new BuiltInTypesCoderFactory());
        client.setListener(new Client.IClientListener<HZHString>() {
            public void onData(HZHString data, Object source) {
                read.add(data);
            }
        });
        client.start();
        client.send(new HZHString("hi"));
        // poll returns null after 10 seconds, so a missing delivery fails here with a
        // NullPointerException.
        assertEquals("hi", read.poll(10, TimeUnit.SECONDS).getValue());
        Thread.sleep(600); // past the reader's delayed re-read
        client.stop();

        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Each new thread gets up to 5 seconds to finish before the liveness check.
        for (Thread thread : started)
            thread.join(5000);
        for (Thread thread : started)
            assertTrue(thread.getName() + " still runs", !thread.isAlive());
    }
}
