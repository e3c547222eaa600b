/*
 * Keeps one static, raw-typed LinkedHashMap in insertion order, shared process-wide.
 */
package app.format;

import java.util.LinkedHashMap;

public abstract class MemoCache {
    public static final LinkedHashMap memoCache = new LinkedHashMap();
}
