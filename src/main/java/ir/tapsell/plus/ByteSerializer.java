/*
 * Singleton serializer for byte values. The shared descriptor names the primitive kind, decoding
 * boxes the decoder's byte, and encoding writes one byte.
 */
package ir.tapsell.plus;

import androidx.navigation.serialization.RouteDecoder;

public final class ByteSerializer implements ValueSerializer {
    public static final ByteSerializer INSTANCE = new ByteSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Byte", PrimitiveKinds.BYTE);

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(RouteDecoder decoder) {
        return Byte.valueOf(decoder.decodeByte());
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        // Any Number is accepted and narrowed, so an Integer 300 is written as 44 (300 - 256). A
        // value that is not a Number throws ClassCastException.
        encoder.encodeByte(((Number) value).byteValue());
    }
}
