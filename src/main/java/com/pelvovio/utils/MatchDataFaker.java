/*
 * Generates ten binary files of fake match data from a standalone main. Each file starts with an
 * int record count of 10000, followed by 10000 records. Each record holds an int x below 2600, an
 * int y below 3800, an int 0 and a long timestamp. Records are written round-robin across the
 * files.
 */
package com.pelvovio.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class MatchDataFaker {
    private static void fakeMatch() throws InterruptedException, IOException {
        DataOutputStream streams[] = new DataOutputStream[10];
        for (int i = 0; i < 10; i++) {
            File file = new File("D://fake_match" + (i + 1) + ".dat");
            file.createNewFile();
            streams[i] = new DataOutputStream(new FileOutputStream(file));
            streams[i].writeInt(10000);
        }

        for (int i = 0; i < 10000; i++) {
            for (int j = 0; j < 10; j++) {
                // A new Random is seeded with the current millisecond for each record. The 5 ms
                // sleep separates the seeds of consecutive records.
                Random rand = new Random(System.currentTimeMillis());
                streams[j].writeInt(rand.nextInt(2600));
                streams[j].writeInt(rand.nextInt(3800));
                // Each record is 20 bytes, so each file is 4 + 10000 × 20 = 200004 bytes.
                streams[j].writeInt(0);
                streams[j].writeLong(System.currentTimeMillis());
                // 100000 sleeps of 5 ms make a full run take at least 500 seconds.
                Thread.sleep(5l);
            }
        }

        for (DataOutputStream stream : streams) {
            stream.close();
        }
    }

    public static void main(String[] args) {
        // Runs on a new thread. Any exception is printed, and the finish message still follows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.print("Start mocking processResult...");
                try {
                    fakeMatch();
                } catch (Exception e){
                    e.printStackTrace();
                    System.out.print("Mocking processResult error...");
                }
                System.out.print("Finish mocking processResult...");
            }
        }).start();
    }
}
