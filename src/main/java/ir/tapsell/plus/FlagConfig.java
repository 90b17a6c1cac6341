/*
 * Immutable options holding a boolean flag and a label, taken from a ParamBuilder's first and
 * second slots. DEFAULT is built once, with the flag false. equals and hashCode both use the flag
 * and the label, so they stay consistent.
 */
package ir.tapsell.plus;

import java.util.Arrays;

public final class FlagConfig implements ClientOptions {
    public static final FlagConfig DEFAULT;
    public final boolean flag;
    public final String label;

    static {
        // first must hold a Boolean before the constructor runs, because unboxing a null or a
        // non-Boolean value throws.
        ParamBuilder builder = new ParamBuilder(8, false);
        builder.first = Boolean.FALSE;
        DEFAULT = new FlagConfig(builder);
    }

    public FlagConfig(ParamBuilder builder) {
        this.flag = ((Boolean) builder.first).booleanValue();
        this.label = (String) builder.second;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FlagConfig)) {
            return false;
        }
        FlagConfig flagConfig = (FlagConfig) other;
        return ObjectUtils.equal(null, null) && this.flag == flagConfig.flag && ObjectUtils.equal(this.label, flagConfig.label);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.flag), this.label});
    }
}
