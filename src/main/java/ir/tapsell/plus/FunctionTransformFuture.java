/*
 * Supplies the two hooks TransformingFuture calls: transform casts the function to Transformer and
 * applies it to the input, and complete stores the value with setResult.
 */
package ir.tapsell.plus;

import com.google.common.util.concurrent.ListenableFuture;

public final class FunctionTransformFuture extends TransformingFuture {
    @Override
    public final Object transform(Object function, Object input) {
        return ((Transformer) function).apply(input);
    }

    @Override
    public final void complete(Object result) {
        setResult(result);
    }

    public FunctionTransformFuture(ListenableFuture listenableFuture, Object obj) {
        super(listenableFuture, obj);
    }
}
