/*
 * Builds seek points for one stream track whose header supplies length, scale and rate. The int
 * array holds sample numbers and the long array holds the matching positions. A sample number
 * becomes a time by multiplying it by the per-unit duration durationUs / stepUs. getSeekPoints
 * maps a requested time back to a sample number and brackets it with neighbouring entries.
 */
package ir.tapsell.plus;

import java.math.RoundingMode;

public final class SeekTableBuilder {
    public int bytesPerSample;
    public int channelCount;
    public final StreamHeader source;
    public int stepUs;
    public final int header;
    public final long durationUs;
    public final SampleOutput output;
    public final int frameSize;
    public int sampleRate;
    public int sampleCount;
    public long lastTimeUs;
    public long[] timesUs;
    public int[] offsets;
    public int entryCount;

    public SeekTableBuilder(int trackNumber, StreamHeader source, SampleOutput output) {
        this.source = source;
        int trackType = source.getTrackType();
        boolean supported = trackType == 1 || trackType == 2;
        // Only track types 1 and 2 are accepted.
        CommonUtils.checkArgument(supported);
        int typeId = trackType == 2 ? 1667497984 : 1651965952;
        // Two ASCII digits of the track number in the low bytes of the chunk id.
        int trackId = (trackNumber / 10 + 48) | ((trackNumber % 10 + 48) << 8);
        // Example: track 7 gives trackId 48 | (55 << 8) = 14128, which fills the two low bytes
        // when OR-ed into the type id. Track numbers must be 0 to 99 for both bytes to be digits.
        this.header = typeId | trackId;
        // Duration in microseconds, length * scale * 1,000,000 / rate, rounded down. Example:
        // length 300, scale 1 and rate 30 give 10,000,000.
        this.durationUs = MediaUtil.scaleValue(source.length, source.scale * 1000000L, source.rate, RoundingMode.DOWN);
        this.output = output;
        // Type 2 tracks get a second id from a different high constant with the same digit bytes;
        // type 1 tracks get -1.
        this.frameSize = trackType == 2 ? 0x62640000 | trackId : -1;
        this.lastTimeUs = -1L;
        // Both tables start with room for 512 entries.
        this.timesUs = new long[512];
        this.offsets = new int[512];
        // Starting stepUs at the stream length makes durationUs / stepUs the time per sample unit.
        this.stepUs = source.length;
    }

    public final SeekPointPair getSeekPoints(long timeUs) {
        // With no entries, both points are time 0 at lastTimeUs, which the constructor sets to -1.
        if (this.entryCount != 0) {
            long step = this.stepUs;
            // Divides the time by the per-unit duration, truncating. Example: durationUs
            // 10,000,000 and stepUs 300 give 33,333 per unit, so 1,000,000 maps to sample 30.
            int val = (int) (timeUs / (durationUs * 1 / step));
            int index = MediaUtil.binarySearchFloorInts(offsets, val, true, true);
            // An exact match returns one point twice; otherwise the found entry and, if the array
            // has another after it, the next entry bracket the time.
            if (offsets[index] == val) {
                SeekPosition seekPoint = getSeekPoint(index);
                return new SeekPointPair(seekPoint, seekPoint);
            } else {
                SeekPosition seekPoint1 = getSeekPoint(index);
                if (index + 1 < timesUs.length) {
                    return new SeekPointPair(seekPoint1, getSeekPoint(index + 1));
                } else {
                    return new SeekPointPair(seekPoint1, seekPoint1);
                }
            }
        } else {
            SeekPosition seekPoint2 = new SeekPosition(0L, lastTimeUs);
            return new SeekPointPair(seekPoint2, seekPoint2);
        }
    }

    /**
     * Time is (durationUs / stepUs) * sample number, using integer division, and the position
     * comes from the long array. Example: 33,333 per unit at sample 30 gives 999,990.
     */
    public final SeekPosition getSeekPoint(int i) {
        long step = this.stepUs;
        long index = offsets[i];
        return new SeekPosition(durationUs * 1 / step * index, timesUs[i]);
    }
}
