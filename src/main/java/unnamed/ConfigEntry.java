/*
 * Labeled entry holding a key, name and value, adding nothing to LabeledItem.
 */
package unnamed;

public final class ConfigEntry extends LabeledItem {
    public ConfigEntry(String key, String name, String value) {
        super(key, name, value);
    }
}
