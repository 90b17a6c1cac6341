/*
 * Serializes an unsigned-short wrapper as an inline value. Both directions open the shared
 * "kotlin.UShort" inline descriptor and read or write the raw short, unwrapping or wrapping
 * UShortValue. INSTANCE is the shared singleton.
 */
package ir.tapsell.plus;

import androidx.navigation.serialization.RouteDecoder;

public final class UShortSerializer implements ValueSerializer {
    public static final UShortSerializer INSTANCE = new UShortSerializer();
    public static final InlineValueDescriptor descriptor = AdLogger.inlineDescriptor("kotlin.UShort", ShortValueSerializer.INSTANCE);

    @Override
    public final ValueDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(RouteDecoder decoder) {
        return new UShortValue(decoder.decodeInline(descriptor).decodeShort());
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeInline(descriptor).encodeShort(((UShortValue) value).data);
    }
}
