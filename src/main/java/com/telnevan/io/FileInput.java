/*
 * Reads the buffered input from a file opened read-only with RandomAccessFile; each refill reads
 * from its channel straight into the compacted buffer.
 */
package com.telnevan.io;

import com.telnevan.ICoderFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FileInput extends BufferBasedInput{


    RandomAccessFile fis;
    
    private FileChannel channel;
    
    public FileInput(ICoderFactory factory,String filePath,int bufferSize) throws FileNotFoundException {
        super(factory, bufferSize);
        fis = new RandomAccessFile(filePath, "r");
        channel = fis.getChannel();
    }
    
    public void dispose() {
        // Closes the channel, then the file; a failure is printed, not thrown.
        try {
            if(getChannel()!=null){
                getChannel().close();
            }
            if(fis!=null){
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public FileChannel getChannel() {
        return channel;
    }

    
    @Override
    protected int readFromInput() throws IOException {
        if(getChannel() == null)
            throw new IOException("File not found");
 
        // Returns the count read, or -1 at end of file, which checkAvailable reports as an
        // EOFException.
        return getChannel().read(buffer);
    }
    

}
