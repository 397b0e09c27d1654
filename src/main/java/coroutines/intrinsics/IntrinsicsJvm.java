/*
 * Turns a suspending two-argument block and its receiver into a continuation that has not started
 * yet, and finds the intercepted form of a continuation. The completion first passes through the
 * debug probe. A compiled suspend lambda builds its own continuation; otherwise an anonymous one
 * is made whose invokeSuspend runs a three-state label machine. It uses a restricted base when the
 * context is empty and a context-carrying one otherwise.
 */
package coroutines.intrinsics;

import continuations.BaseContinuationImpl;
import continuations.ContinuationImpl;
import continuations.DebugProbesKt;
import continuations.RestrictedContinuationImpl;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

import functions.Function2;

import coroutines.intrinsics.Intrinsics;
import internal.TypeIntrinsics;

import stdlib.ResultKt;
import stdlib.Unit;

/**
 * Intrinsic continuation dispatch functions for JVM.
 */
class IntrinsicsJvm {
    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // All later steps use the probed completion, so the debug probe sees every created
        // coroutine.
        Continuation probeCompletion = DebugProbesKt.probeCoroutineCreated(completion);
        // A compiled suspend lambda already knows how to make its own continuation for a receiver
        // and completion.
        if (block instanceof BaseContinuationImpl) {
            return ((BaseContinuationImpl) block).create(receiver, probeCompletion);
        }
        final CoroutineContext context = probeCompletion.getContext();
        // An empty context has no interceptor to carry, so the restricted base is used.
        if (context == EmptyCoroutineContext.INSTANCE) {
            return new RestrictedContinuationImpl(probeCompletion) {
                private int label;

                @Override
                protected Object invokeSuspend(Object result) {
                    // Label 0 is the first resume and runs the block with this as its
                    // continuation; label 1 is the resume after the block suspended and returns
                    // that result; any later resume throws.
                    int state = this.label;
                    if (state == 0) {
                        this.label = 1;
                        // A failed resume value is rethrown here before the block ever runs.
                        ResultKt.throwOnFailure(result);
                        return ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, this);
                    } else if (state == 1) {
                        this.label = 2;
                        ResultKt.throwOnFailure(result);
                        return result;
                    } else {
                        throw new IllegalStateException("This coroutine had already completed".toString());
                    }
                }
            };
        }
        // Same state machine as above, but this base keeps the completion's context.
        return new ContinuationImpl(probeCompletion, context) {
            private int label;

            @Override
            protected Object invokeSuspend(Object result) {
                int state = this.label;
                if (state == 0) {
                    this.label = 1;
                    ResultKt.throwOnFailure(result);
                    return ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, this);
                } else if (state == 1) {
                    this.label = 2;
                    ResultKt.throwOnFailure(result);
                    return result;
                } else {
                    throw new IllegalStateException("This coroutine had already completed".toString());
                }
            }
        };
    }

    /**
     * Returns whatever a ContinuationImpl's intercepted() gives; when the argument is not a
     * ContinuationImpl, or that call yields null, the argument itself is returned.
     */
    public static <T> Continuation<T> intercepted(Continuation<? super T> completion) {
        ContinuationImpl continuationImpl;
        Continuation<T> interceptedContinuation;
        Intrinsics.checkNotNullParameter(completion, "<this>");
        if (completion instanceof ContinuationImpl) {
            continuationImpl = (ContinuationImpl) completion;
        } else {
            continuationImpl = null;
        }
        return (continuationImpl == null || (interceptedContinuation = (Continuation<T>) continuationImpl.intercepted()) == null) ? (Continuation<T>) completion : interceptedContinuation;
    }
}
