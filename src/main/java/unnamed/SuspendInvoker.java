/*
 * Runs a suspendable two-argument block as a hand-written coroutine state machine: state 0 starts
 * the block, state 1 returns the value it resumed with, and any later resume throws.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.TypeIntrinsics;

public final class SuspendInvoker extends ContinuationBase {
   public int state;
   public final SuspendBlock block;
   public final Object argument;

   public SuspendInvoker(Continuation continuation, CoroutineContext context, SuspendBlock block, Object argument) {
      super(context, continuation);
      this.block = block;
      this.argument = argument;
   }

   @Override
   public final Object resume(Object result) {

      switch (state) {
         case 0:
            // State advances before the block is invoked, so a resume after the block suspends
            // lands in case 1 and returns that value.
            this.state = 1;
            ResultKt.throwOnFailure(result);
            TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
            return block.invoke(argument, this);
         case 1:
            state = 2;
            ResultKt.throwOnFailure(result);
            return result;
         default:
            throw new IllegalStateException("This coroutine had already completed");
      }
   }
}
