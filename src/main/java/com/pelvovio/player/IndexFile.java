/*
 * Holds a point file's index: a header with version, interval, entry count, point count and the
 * recording's start and end time, followed by the list of Index checkpoints. read parses the
 * 36-byte header and then exactly IndexCount entries, replacing any list held before. write emits
 * the header and then every entry in the list, so IndexCount must equal the list size or a later
 * read would stop early or run into the next data.
 */
package com.pelvovio.player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexFile implements ICacheable<IndexFile> {
    public int Version;
    public long Interval;
    public int IndexCount;
    public int PointCount;
    private List<Index> mIndexList = null;
    public long StartTime;
    public long EndTime;

    public IndexFile() {
    }

    public IndexFile(int version, long interval, int indexCount, int pointCount, long startTime, long endTime) {
        Version = version;
        Interval = interval;
        IndexCount = indexCount;
        PointCount = pointCount;
        StartTime = startTime;
        EndTime = endTime;
    }

    public List<Index> getIndexList() {
        return mIndexList;
    }

    @Override
    public IndexFile read(DataInput input) throws IOException {
        Version = input.readInt();
        Interval = input.readLong();
        // The entry count is read before the list is built, so it sizes the list and bounds the
        // read loop.
        final int size = input.readInt();
        IndexCount = size;
        PointCount = input.readInt();
        StartTime = input.readLong();
        EndTime = input.readLong();
        List<Index> indexList = new ArrayList<Index>(size);
        mIndexList = indexList;
        for (int i = 0; i < size; ++i) {
            indexList.add(new Index().read(input));
        }
        return this;
    }

    /**
     * Package-private so only code in this package can attach a list after building one.
     */
    void setIndexList(List<Index> indexList) {
        this.mIndexList = indexList;
    }

    @Override
    public String toString() {
        return "IndexFile{" +
                "Version=" + Version +
                ", Interval=" + Interval +
                ", IndexCount=" + IndexCount +
                ", PointCount=" + PointCount +
                '}';
    }

	@Override
	public void write(DataOutput output) throws IOException {
        output.writeInt(Version);
        output.writeLong(Interval);
        output.writeInt(IndexCount);
        output.writeInt(PointCount);
        output.writeLong(StartTime);
        output.writeLong(EndTime);
        // Entries are written in list order; read restores them in the same order, so time-ordered
        // indexes stay searchable.
        for (Index idx : getIndexList()) {
        	idx.write(output);
        }
	}
}
