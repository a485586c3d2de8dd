package unnamed;

import kotlin.jvm.internal.TypeIntrinsics;

public final class TypeChecks {
   // Throws ClassCastException unless block is a function of the given arity.
   public static void checkFunctionArity(int arity, Object block) {
      TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, arity);
   }
}
