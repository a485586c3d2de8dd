/*
 * Each submit builds its own batch around the shared jobFactory and returns nothing; the count or
 * failure reaches only completion.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

/** Runs batch submits: each starts a BatchSubmitCoroutine and resumes its completion with the outcome. */
class RuntimeHost {
    internal val jobFactory = JobFactory()

    fun submit(
        sources: List<Any?>,
        targets: List<Any?>,
        filters: List<Any?>,
        config: RetryConfig,
        scheduler: Scheduler,
        timeoutMillis: Long,
        completion: Continuation<Any?>,
    ) {
        val batch = BatchSubmitCoroutine(this, sources, targets, filters, config, scheduler, timeoutMillis)
        // Resuming with success(Unit) starts the block; SuspendInvokerTest shows a failure here
        // would skip it.
        SuspendInvoker(completion, EmptyCoroutineContext, batch, CoroutineScope(EmptyCoroutineContext)).resumeWith(Result.success(Unit))
    }
}
