/*
 * Describes one checkpoint in a point file: its time, the byte offset and ordinal of the point
 * record it stands for, and the accumulated mile together with the last mile time and coordinates
 * needed to continue the mile calculation from there. The chained setters let a reader write a
 * resume point in one expression. read and write form a fixed 52-byte binary record of five longs
 * followed by three ints, and both must keep the same field order for cached index files to
 * round-trip.
 */
package com.pelvovio.player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Index implements Comparable<Index>, ICacheable<Index> {
    public long Time;
    public long Position;
    public long Index;
    public long Mile;
    public long MileTime;
    public int MileX;
    public int MileY;
    public int MileZ;

	public Index() {
    }

    public Index(long time, long position, int index, long mile, long mileTime, int mileX, int mileY, int mileZ) {
        Time = time;
        Position = position;
        Index = index;
        Mile = mile;
        MileTime = mileTime;
        MileX = mileX;
        MileY = mileY;
        MileZ = mileZ;
    }
    

    @Override
    public int compareTo(Index another) {
        // Orders by Time, using the difference of the two times narrowed to an int.
        return (int) (this.Time - another.Time);
    }

    @Override
    public Index read(DataInput input) throws IOException {
    	// Fills this instance in place and returns it, so a caller can write new
    	// Index().read(input).
    	Time = input.readLong();
    	Position = input.readLong();
    	Index = input.readLong();
    	Mile = input.readLong();
    	MileTime = input.readLong();
    	MileX = input.readInt();
    	MileY = input.readInt();
    	MileZ = input.readInt();
    	
    	return this;
    }

	/**
	 * Each setter returns this so calls can be chained.
	 */
	public Index setIndex(long index) {
		Index = index;
		return this;
	}

	public Index setMile(long mile) {
		Mile = mile;
		return this;
	}

	public Index setMileTime(long mileTime) {
		MileTime = mileTime;
		return this;
	}

	public Index setMileX(int mileX) {
		MileX = mileX;
		return this;
	}

	public Index setMileY(int mileY) {
		MileY = mileY;
		return this;
	}

	public Index setMileZ(int mileZ) {
		MileZ = mileZ;
		return this;
	}

	public Index setPosition(long position) {
		Position = position;
		return this;
	}

	public Index setTime(long time) {
		Time = time;
		return this;
	}

    @Override
    public String toString() {
        return "Index{" +
                "Time=" + Time +
                ", Position=" + Position +
                ", Index=" + Index +
                ", Mile=" + Mile +
                '}';
    }

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeLong(Time);
		output.writeLong(Position);
		output.writeLong(Index);
		output.writeLong(Mile);
		output.writeLong(MileTime);
		output.writeInt(MileX);
		output.writeInt(MileY);
		output.writeInt(MileZ);
	}
}
