package unnamed;

import java.util.Hashtable;

/**
 * Callbacks of an XML parse: the document's start, each element's start with its attributes and
 * its end, and each piece of text.
 */
public interface NavigationCallback {
    void startDocument();

    void startElement(String name, Hashtable attributes);

    void endElement();

    void text(String text);
}
