package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The coroutine context that a started block runs in. */
class ExecutionContext : AbstractCoroutineContextElement(ExecutionContext) {
    companion object Key : CoroutineContext.Key<ExecutionContext>
}

/** The context that a batch runs in. */
typealias ScopeContext = ExecutionContext
