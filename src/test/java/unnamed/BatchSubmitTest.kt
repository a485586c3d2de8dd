/*
 * Exercises RuntimeHost.submit end to end with sources 1 to 6, lambdas as filters and targets, and
 * a one-thread executor; submit turns the completion into a future and waits at most ten seconds.
 */
package unnamed

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BatchSubmitTest {
    private val executor = Executors.newSingleThreadExecutor()

    @After
    fun stop() {
        // shutdownNow interrupts the worker that the timeout test leaves sleeping.
        executor.shutdownNow()
    }

    private fun submit(targets: List<Any?>, attempts: Int, timeoutMillis: Long, filters: List<Any?> = emptyList()): Result<Any?> {
        val outcome = CompletableFuture<Result<Any?>>()
        RuntimeHost().submit(listOf(1, 2, 3, 4, 5, 6), targets, filters, RetryConfig(attempts), executor, timeoutMillis,
            Continuation(EmptyCoroutineContext) { outcome.complete(it) })
        return outcome.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun sourcesPassingEveryFilterReachEveryTargetAndTheCountComesBack() {
        val first = mutableListOf<Any?>()
        val second = mutableListOf<Any?>()
        val even = { x: Any? -> (x as Int) % 2 == 0 }
        val notFour = { x: Any? -> x != 4 }
        val result = submit(listOf({ x: Any? -> first += x }, { x: Any? -> second += x }), 1, 5000, listOf(even, notFour))
        // Filters even and not-four leave 2 and 6, so the count is 2 and both targets see them in
        // source order.
        assertEquals(Result.success(2), result)
        assertEquals(listOf(2, 6), first)
        assertEquals(listOf(2, 6), second)
    }

    @Test
    fun aFailedDeliveryIsTriedAgainUpToTheAttempts() {
        var calls = 0
        val failsOnce = { _: Any? -> if (calls++ == 0) throw IllegalStateException("busy") }
        assertEquals(Result.success(6), submit(listOf(failsOnce), 2, 5000))
        // Only the first call throws, so six sources take seven calls and all get through with two
        // attempts.
        assertEquals(7, calls)

        var tries = 0
        val alwaysFails = { _: Any? -> tries++; throw IllegalStateException("down") }
        val failed = submit(listOf(alwaysFails), 2, 5000)
        assertEquals("down", failed.exceptionOrNull()?.message)
        // The second failure ends the batch, and the target's own exception reaches completion
        // unwrapped.
        assertEquals(2, tries)
    }

    @Test
    fun aBatchStillGoingAfterTheTimeoutFails() {
        val slow = { _: Any? -> Thread.sleep(2000) }
        // Six two-second sleeps far outlast 100 ms, so orTimeout's exception is the outcome.
        assertTrue(submit(listOf(slow), 1, 100).exceptionOrNull() is TimeoutException)
    }
}
