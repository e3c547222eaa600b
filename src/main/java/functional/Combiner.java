/*
 * Two-argument function on untyped objects that returns one combined result.
 */
package functional;

public interface Combiner {
    Object combine(Object obj, Object obj2);
}
