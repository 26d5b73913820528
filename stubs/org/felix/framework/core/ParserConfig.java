/*
 * Stand-in for the outside UI framework's ParserConfig (org.felix.framework.core), written for
 * this project: the app only passes DEFAULT to XmlParser.parse.
 */
package org.felix.framework.core;

public final class ParserConfig {
	/** The default parser settings. */
	public static final ParserConfig DEFAULT = new ParserConfig();

	private ParserConfig() {
	}
}
