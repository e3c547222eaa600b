/*
 * Represents a coroutine context as a chain of nodes, each holding one element and a left context
 * that is either another node or, at the innermost end, a single element. Lookups walk from the
 * newest element toward the oldest, fold visits them oldest first, and equality compares element
 * counts before checking membership.
 */
package app.coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Immutable context made of a [left] context and a single [element] added on top of it.
 */

internal class CombinedContext(
    val element: Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {

    /**
     * Recursing into left first means the oldest element is applied first: for node(B, A) the
     * result is operation(operation(initial, A), B).
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * Walks the chain in a loop rather than recursing, so the newest element with a matching key
     * wins.
     */
    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun minusKey(key: Key<*>): CoroutineContext {
        // When this node's element matches, only this node is dropped and the rest of the chain
        // below is returned untouched.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning this when nothing below changed avoids building an equal copy.
            newLeft === left -> this
            // A left that became empty collapses to the bare element instead of a node with an
            // empty left.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    private fun size(): Int {
        var cur = this
        // Starts at 2 to count this element and the innermost non-node left, so node(C, node(B,
        // A)) gives 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    private fun contains( element: Element) =
            get(element.key) == element

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() &&
                containsAll { other.contains(it) }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"

    private fun containsAll(predicate: (Element) -> Boolean): Boolean {
        var cur = this
        while (true) {
            if (!predicate(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return predicate(next as Element)
            }
        }
    }
}
