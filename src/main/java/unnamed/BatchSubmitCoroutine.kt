/*
 * Runs a batch submission by passing its stored inputs to the runtime's job factory and returning
 * the created task's run result.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class BatchSubmitCoroutine(
    private val runtime: RuntimeHost,
    private val sources: List<Any?>,
    private val targets: List<Any?>,
    private val filters: List<Any?>,
    private val config: RetryConfig,
    private val scheduler: Scheduler,
    private val timeoutMillis: Long,
) : SuspendFunction {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The cast throws ClassCastException if the factory returns anything other than a
        // SuspendableTask.
        val task = runtime.jobFactory.createTask(
            sources,
            targets,
            filters,
            config,
            scheduler,
            timeoutMillis,
        ) as SuspendableTask
        return task.run()
    }
}
