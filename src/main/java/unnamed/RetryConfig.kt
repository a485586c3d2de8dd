package unnamed

/** How many times in all one delivery is tried before the batch fails. */
class RetryConfig(val attempts: Int)

/** Where a batch's work runs, off the caller's thread. */
typealias Scheduler = java.util.concurrent.Executor
