package unnamed;

import java.util.Hashtable;

/**
 * Callbacks a screen uses to report cancel, back, errors and outgoing requests.
 */
public interface NavigationCallback {
    void onCancel();

    void sendRequest(String url, Hashtable params);

    void onBack();

    void onError(String message);
}
