/*
 * Stand-in for the outside UI framework's ImageResource (org.felix.framework.core), written for
 * this project: a holder of one lcdui Image.
 */
package org.felix.framework.core;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageResource {
	private Image image;

	/** Loads the image from a resource path; throws IOException when it cannot be read. */
	public ImageResource(String path) throws IOException {
		image = Image.createImage(path);
	}

	/** Decodes PNG (or other supported) bytes. */
	public ImageResource(byte[] data) {
		image = Image.createImage(data, 0, data.length);
	}

	public ImageResource(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/** Width in pixels, 0 without an image. */
	public int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	/** Height in pixels, 0 without an image. */
	public int getHeight() {
		return image == null ? 0 : image.getHeight();
	}
}
