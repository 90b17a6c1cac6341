/*
 * Seek map over parallel arrays of sample times and byte positions.
 * MediaUtil.binarySearchFloorLongs picks the index to seek from. The arrays must be the same
 * length and sorted by time, and the stream always reports itself seekable.
 */
package ir.tapsell.plus;

public final class FixedSeekMap implements PositionSeeker {
    public final long[] positions;
    public final long[] timesUs;
    public final long durationUs;
    public final long dataStart;
    public final int segmentCount;

    public FixedSeekMap(long[] times, long[] offsets, long durationUs, long dataStart, int segmentCount) {
        this.timesUs = times;
        this.positions = offsets;
        this.durationUs = durationUs;
        this.dataStart = dataStart;
        this.segmentCount = segmentCount;
    }

    @Override
    public final long getOffsetForTime(long time) {
        int pos = MediaUtil.binarySearchFloorLongs(timesUs, time, true);
        return positions[pos];
    }

    @Override
    public final SeekPointPair getSeekPoints(long time) {
        int index = MediaUtil.binarySearchFloorLongs(timesUs, time, true);
        long pointTimeUs = timesUs[index];
        SeekPosition seekPoint = new SeekPosition(pointTimeUs, positions[index]);
        // When the found entry lies strictly before the requested time and is not the last one,
        // the next entry becomes the upper seek point. An exact hit or the final entry returns the
        // same point twice. Example: times {0, 1000, 2000} and a request for 1500 at index 1 give
        // the pair (1000, 2000).
        if (pointTimeUs < time && index != timesUs.length - 1) {
            SeekPosition seekPoint2 = new SeekPosition(timesUs[index + 1], positions[index + 1]);
            return new SeekPointPair(seekPoint, seekPoint2);
        } else {
            return new SeekPointPair(seekPoint, seekPoint);
        }
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }

    @Override
    public final long getDataStart() {
        return dataStart;
    }

    @Override
    public final int getSegmentCount() {
        return segmentCount;
    }
}
