/*
 * Reads an MP4 duration from a byte buffer. It walks the top-level boxes to the first moov box,
 * then that box's children to the first mvhd box, and divides the duration by the timescale. The
 * first positive result is cached in durationMs, and any parse failure returns 0.
 */
package ir.tapsell.plus;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;

public final class Mp4DurationParser {
    public long durationMs;

    public long parseDurationMs(ByteBuffer byteBuffer) {
        // Only positive results are cached, so a buffer that gave 0 is parsed again on the next
        // call.
        if (this.durationMs > 0) {
            return this.durationMs;
        }
        try {
            // lets the catch below cover IOException thrown while parsing the boxes
            if (false) {
                throw (IOException) null;
            }
            // The duplicate shares the bytes but has its own position and limit, so flipping it
            // leaves the caller's buffer unchanged. Parsing reads from index 0 up to the caller's
            // current position.
            ByteBuffer duplicate = byteBuffer.duplicate();
            ((Buffer) duplicate).flip();
            final ByteBufferDataSource dataSource = new ByteBufferDataSource(duplicate);
            BoxContainer container = new Mp4Container(dataSource, BoxParsers.DEFAULT);
            MoovBox moovBox = null;
            // While the container still has a source and has not reached its end marker, iteration
            // goes through a LazyBoxList over its boxes. Otherwise it goes through the box list
            // already collected.
            Iterator it = (container.dataSource != null && container.lastBox != BoxContainer.END_MARKER
                    ? new LazyBoxList(container.boxes, container) : container.boxes).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Mp4Box box = (Mp4Box) it.next();
                if (box instanceof MoovBox) {
                    moovBox = (MoovBox) box;
                    break;
                }
            }
            // If no moov box was found, moovBox is null here. The NullPointerException that
            // follows is caught and 0 is returned, and a missing mvhd box ends the same way.
            MvhdBox mvhdBox = null;
            Iterator it2 = (moovBox.dataSource != null && moovBox.lastBox != BoxContainer.END_MARKER
                    ? new LazyBoxList(moovBox.boxes, moovBox) : moovBox.boxes).iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                Mp4Box box2 = (Mp4Box) it2.next();
                if (box2 instanceof MvhdBox) {
                    mvhdBox = (MvhdBox) box2;
                    break;
                }
            }
            long timescale = mvhdBox.timescale;
            // Converts timescale units to milliseconds. For example, 3000 units at a timescale of
            // 600 give 3000 * 1000 / 600 = 5000 ms. A zero timescale throws ArithmeticException,
            // which also returns 0.
            this.durationMs = (mvhdBox.duration * 1000L) / timescale;
            return this.durationMs;
        } catch (RuntimeException | IOException e) {
            return 0;
        }
    }
}
