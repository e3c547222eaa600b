package app.settings;

/**
 * Implementations reload their data on reload() and free held resources on release().
 */
public interface Refreshable
{
    void reload();

    void release();
}
