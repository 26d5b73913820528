package unnamed;

import java.util.Hashtable;

/**
 * A request parked in Downloader's queue until the worker is free. All fields are public and are
 * set in the constructor.
 */
final class QueuedRequest
{

  public String name = "";
  public String url;
  public String method;
  public boolean acceptGzip;
  public boolean showProgress;
  public boolean addToQueue;
  public boolean async = false;
  public Hashtable params;

  /**
   * Khởi tạo đối tượng mới.
   */
  public QueuedRequest(Downloader handler, String name, String url, String method,
      boolean acceptGzip, boolean progress, Hashtable params, boolean addToQueue, boolean async)
  {
    this.url = url;
    this.method = method;
    this.acceptGzip = acceptGzip;
    this.showProgress = progress;
    this.params = params;
    this.name = name;
    this.addToQueue = addToQueue;
    this.async = async;
  }
}
