/*
 * Seek mapping that is always seekable and answers any time with one point, built from that time
 * and 0, used as both entries of the pair.
 */
package ir.tapsell.plus;

public final class SingleSeekPointMap implements SeekMapping {
    // The duration is not known.
    @Override
    public final long getDurationUs() {
        return -9223372036854775807L;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekPointPair getSeekPoints(long timeUs) {
        SeekPosition position = new SeekPosition(timeUs, 0L);
        return new SeekPointPair(position, position);
    }
}
