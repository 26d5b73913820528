/*
 * Holds an image id, the resource base URL read when the slot is created, and a 10 by 10
 * placeholder image; resetImage swaps in a new placeholder.
 */
package unnamed;

import com.talsavel.ibox.ServerUrls;

import javax.microedition.lcdui.Image;

public final class ImageSlot
{

  private org.felix.framework.core.ImageResource image;
  private String baseUrl;
  private String id;


  public ImageSlot(String id)
  {
    this.id = id;
    baseUrl = ServerUrls.resourceBaseUrl;
    image = new org.felix.framework.core.ImageResource(Image.createImage(10, 10));
  }


  public final org.felix.framework.core.ImageResource getImage()
  {
    return image;
  }


  public final String getBaseUrl()
  {
    return baseUrl;
  }


  public final String getId()
  {
    return id;
  }


  public final String getImageName()
  {
    // For example, id "42" gives "IMG_42".
    return new StringBuffer().append("IMG_").append(id).toString();
  }


  public final void resetImage()
  {
    this.image = new org.felix.framework.core.ImageResource(Image.createImage(10, 10));
  }
}
