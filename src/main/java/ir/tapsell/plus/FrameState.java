/*
 * Serializable stack state. frames come from the builder and registers is always null.
 */
package ir.tapsell.plus;

import java.util.ArrayList;
import java.util.List;

public final class FrameState {
    @JsonName("frames")
    private List<StackFrame> frames;
    @JsonName("registers")
    private List<Object> registers;

    public FrameState(FrameStateBuilder builder) {
        // Throws ClassCastException if the builder's frames list is not an ArrayList.
        this.frames = (ArrayList) builder.frames;
        this.registers = null;
    }
}
