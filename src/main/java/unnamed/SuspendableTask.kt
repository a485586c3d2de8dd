/*
 * One suspending job; JobFactory's task resumes with the delivered count.
 */
package unnamed

interface SuspendableTask {
    suspend fun run(): Any?
}
