package unnamed

/** A suspend function of one argument; Java calls it as invoke(argument, continuation). */
interface SuspendBlock : suspend (Any?) -> Any?
