package unnamed

import kotlin.coroutines.Continuation

/** Runs batch submits: each starts a BatchSubmitCoroutine and resumes its completion with the outcome. */
class RuntimeHost {
    private val jobFactory = JobFactory()

    fun submit(
        sources: List<Any?>,
        targets: List<Any?>,
        filters: List<Any?>,
        config: RetryConfig,
        scheduler: Scheduler,
        timeoutMillis: Long,
        completion: Continuation<Any?>,
    ) {
        val context = ExecutionContext()
        val batch = BatchSubmitCoroutine(this, sources, targets, filters, config, scheduler, timeoutMillis)
        SuspendInvoker(completion, context, batch, context).resumeWith(Result.success(Unit))
    }

    companion object {
        fun jobFactory(runtime: RuntimeHost): JobFactory = runtime.jobFactory
    }
}
