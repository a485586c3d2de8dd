/*
 * Drives SuspendInvoker directly with hand-made blocks and records every Result its completion
 * gets, covering a resume after completion and a failure given to the first resume.
 */
package unnamed

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SuspendInvokerTest {
    private val outcomes = mutableListOf<Result<Any?>>()
    private val completion = Continuation<Any?>(EmptyCoroutineContext) { outcomes += it }

    @Test
    fun aResumeAfterCompletionFails() {
        var parked: Continuation<Any?>? = null
        val block = object : SuspendBlock {
            // Parks the continuation so the test resumes the block by hand.
            override suspend fun invoke(p1: Any?): Any? = suspendCoroutine { parked = it }
        }
        // x is the block's argument; any value serves since the block ignores it.
        val invoker = SuspendInvoker(completion, EmptyCoroutineContext, block, "x")
        invoker.resumeWith(Result.success(Unit))
        // The block suspended, so completion hasn't been called yet.
        assertEquals(0, outcomes.size)
        parked!!.resume("done")
        // A second start after completion is reported to the same completion as a failure.
        invoker.resumeWith(Result.success(Unit))
        assertEquals(Result.success("done"), outcomes[0])
        assertEquals("This coroutine had already completed", outcomes[1].exceptionOrNull()?.message)
    }

    @Test
    fun aFailureGivenToTheFirstResumeReachesTheCompletionWithoutRunningTheBlock() {
        var ran = false
        val block = object : SuspendBlock {
            override suspend fun invoke(p1: Any?): Any? {
                ran = true
                return p1
            }
        }
        SuspendInvoker(completion, EmptyCoroutineContext, block, "x").resumeWith(Result.failure<Any?>(IOException("lost")))
        assertEquals("lost", outcomes.single().exceptionOrNull()?.message)
        // The block body is skipped entirely, so the argument is never seen.
        assertFalse(ran)
    }
}
