/*
 * resumeWith and getContext are final, so subclasses supply only resume; completion is told at
 * most once per resumeWith call, and getContext reports the context given at construction.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

// A continuation whose resume gives its outcome; unless that suspends, the outcome goes on to completion.
public abstract class ContinuationBase implements Continuation<Object> {
   public final CoroutineContext context;
   public final Continuation<Object> completion;

   public ContinuationBase(CoroutineContext context, Continuation<Object> completion) {
      this.context = context;
      this.completion = completion;
   }

   public abstract Object resume(Object result);

   @Override
   public final CoroutineContext getContext() {
      return context;
   }

   @Override
   public final void resumeWith(Object result) {
      Object outcome;
      try {
         outcome = resume(result);
         // The suspension marker isn't an outcome; completion waits for a later resume that
         // returns a real value.
         if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
         }
      } catch (Throwable e) {
         // A throw becomes a failed Result for completion rather than reaching resumeWith's
         // caller.
         outcome = ResultKt.createFailure(e);
      }
      completion.resumeWith(outcome);
   }
}
