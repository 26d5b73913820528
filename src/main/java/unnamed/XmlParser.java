package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.felix.framework.core.ParserConfig;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML document into a tree of AttributeNode. The pull parsing is done by kXML; the tree
 * is built through a NodeNavigator.
 */
public final class XmlParser
{
	private XmlParser()
	{
	}

	/**
	 * Returns the unnamed document node; its child elements are the document's top elements.
	 * Text that is only white space is skipped.
	 */
	public static AttributeNode parse(InputStream in, ParserConfig config) throws IOException
	{
		AttributeNode document = new AttributeNode();
		NodeNavigator handler = new NodeNavigator(document);
		handler.startDocument();
		try {
			KXmlParser parser = new KXmlParser();
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			parser.setInput(in, "UTF-8");
			// relaxed mode drops entities it does not know
			parser.defineEntityReplacementText("nbsp", " ");
			for(int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if(event == XmlPullParser.START_TAG) {
					Hashtable attributes = new Hashtable();
					for(int i = 0; i < parser.getAttributeCount(); ++i) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					handler.startElement(parser.getName(), attributes);
				} else if(event == XmlPullParser.END_TAG) {
					handler.endElement();
				} else if(event == XmlPullParser.TEXT && !parser.isWhitespace()) {
					handler.text(parser.getText());
				}
			}
		} catch(XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
		return document;
	}
}
