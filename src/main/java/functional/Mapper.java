/*
 * One-argument function that maps an untyped object to another.
 */
package functional;

public interface Mapper {
    Object apply(Object obj);
}
