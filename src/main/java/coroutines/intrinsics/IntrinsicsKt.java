/*
 * Public entry points that forward each call unchanged, two to IntrinsicsJvm and one to
 * IntrinsicsBase, so callers use one class.
 */
package coroutines.intrinsics;

import coroutines.Continuation;

import functions.Function2;

import stdlib.Unit;

public final class IntrinsicsKt extends IntrinsicsBase {
    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        return IntrinsicsJvm.createCoroutineUnintercepted(block, receiver, completion);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> completion) {
        return IntrinsicsJvm.intercepted(completion);
    }

    /**
     * Returns the marker value obtained from IntrinsicsBase, passed through without change.
     */
    public static Object getCoroutineSuspended() {
        return IntrinsicsBase.getCoroutineSuspended();
    }
}
