/*
 * Holds one shared instance without state, created lazily on the first getInstance call.
 */
package unnamed;

public final class Resources {
    private static Resources instance = null;

    private Resources() {
    }

    public static Resources getInstance() {
        if(instance == null) {
            instance = new Resources();
        }

        return instance;
    }
}
