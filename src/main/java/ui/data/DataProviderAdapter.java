package ui.data;

/** A data provider that answers every key with false; subclasses answer the keys they know. */
public class DataProviderAdapter {

    /**
     * Returns false for every key, null included.
     */
    public boolean getBool(Object key) {
        return false;
    }
}
