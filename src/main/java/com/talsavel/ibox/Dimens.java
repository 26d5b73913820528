package com.talsavel.ibox;

/**
 * Dimensions of various items
 * 
 */
public final class Dimens {

	/** Spacing between menu items */
	public static int rowSpacing = 20;

	/** Height of a menu row */
	public static int rowHeight = 22;

}
