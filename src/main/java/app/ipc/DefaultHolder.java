package app.ipc;

import app.common.Entry;

public abstract class DefaultHolder {
    public static final Entry defaultInstance = new Entry();

    /**
     * The array's only element is the same object as defaultInstance, not another Entry.
     */
    public static final Entry[] instances = { defaultInstance };
}
