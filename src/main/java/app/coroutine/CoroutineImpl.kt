/*
 * Runs a suspend block with a receiver as a hand-built continuation. The first invokeSuspend
 * starts the block with this object as its continuation. A later resume returns the block's
 * outcome, which ContinuationImpl hands to completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CoroutineImpl(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: suspend Any?.() -> Any?,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {
    /**
     * 0 means not started, 1 means started and 2 means finished; a further resume throws.
     */
    private var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (state) {
            0 -> {
                state = 1
                result.getOrThrow()
                // runs the block with this continuation
                @Suppress("UNCHECKED_CAST")
                (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
            }
            1 -> {
                state = 2
                result.getOrThrow() // resumed: the block's result is returned
            }
            else -> error("This coroutine had already completed")
        }
    }
}
