/*
 * Lets scope-typed blocks pass as SuspendBlock; a non-scope argument fails the cast.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

/** A block that SuspendInvoker starts with its argument as the scope. */
interface SuspendFunction : SuspendBlock {
    suspend fun invoke(scope: CoroutineScope): Any?

    override suspend fun invoke(p1: Any?): Any? = invoke(p1 as CoroutineScope)
}
