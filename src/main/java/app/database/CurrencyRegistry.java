/*
 * Keeps one lazily filled id cache per entity kind in the static fields. Readers go through get,
 * which checks the SparseArray and calls the DbEntityLoader only on a miss.
 */
package app.database;

import android.util.SparseArray;

/**
 * Id to entity cache over one DAO: a hit comes from the cache, a miss is loaded by id, and an id
 * with no row gets the DAO's default item. DAO inserts and the screens' edits put and remove
 * entries in {@link #cache} directly.
 */
public final class CurrencyRegistry<T> {
    public static CurrencyRegistry<app.settings.Category> sCategory;
    public static CurrencyRegistry<app.settings.Currency> sCurrency;
    public static CurrencyRegistry<app.settings.Tag> sTag;
    public static CurrencyRegistry<app.settings.Series> sSeries;

    public final SparseArray<T> cache = new SparseArray<>();
    private final DbEntityLoader loader;

    public CurrencyRegistry(DbEntityLoader loader) {
        this.loader = loader;
    }

    @SuppressWarnings("unchecked")
    public synchronized T get(int id) {
        T entity = cache.get(id);
        if (entity == null) {
            entity = (T) loader.loadById(id);
            // A missing row is cached too: get(7) with no row 7 stores the default under 7, and
            // every later get(7) returns it until that entry is removed from cache.
            if (entity == null) {
                entity = (T) loader.getDefaultItem();
            }
            cache.put(id, entity);
        }
        return entity;
    }
}
