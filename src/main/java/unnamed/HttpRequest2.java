package unnamed;

import java.util.Hashtable;

/**
 * Holder for one request's settings. All fields are public and are set in the constructor.
 */
final class HttpRequest2
{

  public String name = "";
  public String url;
  public String method;
  public boolean async;
  public boolean showProgress;
  public boolean keepAlive;
  public boolean allowCache = false;
  public Hashtable headers;

  /**
   * Khởi tạo đối tượng mới.
   */
  public HttpRequest2(Downloader handler, String name, String url, String method,
      boolean async, boolean progress, Hashtable headers, boolean keepAlive, boolean allowCache)
  {
    this.url = url;
    this.method = method;
    this.async = async;
    this.showProgress = progress;
    this.headers = headers;
    this.name = name;
    this.keepAlive = keepAlive;
    this.allowCache = allowCache;
  }
}
