/*
 * run() hands deliver to the scheduler through a CompletableFuture and suspends until the future
 * settles; deliver filters the sources, then pushes each survivor into every target with
 * per-delivery retries.
 */
package unnamed

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** Builds the task that does one batch. */
class JobFactory {
    /**
     * A fresh task whose run() delivers the batch on the scheduler and resumes with the number of
     * sources delivered; a batch still going after timeoutMillis fails with TimeoutException.
     */
    fun createTask(
        sources: List<Any?>,
        targets: List<Any?>,
        filters: List<Any?>,
        config: RetryConfig,
        scheduler: Scheduler,
        timeoutMillis: Long,
    ): Any = object : SuspendableTask {
        override suspend fun run(): Any? = suspendCoroutine { continuation ->
            CompletableFuture.supplyAsync({ deliver(sources, targets, filters, config) }, scheduler)
                .orTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .whenComplete { count, error ->
                    if (error == null) {
                        continuation.resume(count)
                    } else {
                        // supplyAsync wraps deliver's exception in CompletionException; unwrapping
                        // gives the target's own exception, while orTimeout's TimeoutException
                        // arrives unwrapped.
                        continuation.resumeWithException((error as? CompletionException)?.cause ?: error)
                    }
                }
        }
    }

    /**
     * Delivers every source that passes all filters to every target. A delivery that throws is
     * tried again up to the config's attempts, then fails the batch.
     */
    @Suppress("UNCHECKED_CAST")
    private fun deliver(sources: List<Any?>, targets: List<Any?>, filters: List<Any?>, config: RetryConfig): Int {
        // all() stops at the first filter that returns false; with no filters every source passes.
        val passed = sources.filter { source -> filters.all { (it as (Any?) -> Boolean)(source) } }
        for (source in passed) {
            for (target in targets) {
                var attempt = 1
                while (true) {
                    try {
                        (target as (Any?) -> Unit)(source)
                        break
                    } catch (e: Exception) {
                        // attempt counts tries of this source on this target: with attempts 2 the
                        // second failure is rethrown and ends the whole batch, and attempts 0 or 1
                        // both mean one try.
                        if (attempt++ >= config.attempts) throw e
                    }
                }
            }
        }
        // Counts sources that passed, not deliveries: six passing sources and two targets still
        // give 6.
        return passed.size
    }
}
