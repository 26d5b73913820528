/*
 * Stand-in for the outside UI framework's Encoding (org.felix.framework.core), written for this
 * project.
 */
package org.felix.framework.core;

public final class Encoding {
	/** Character set of stored and transferred text. */
	public static final String CHARSET = "UTF-8";

	private Encoding() {
	}
}
