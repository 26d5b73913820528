package unnamed;

/**
 * Helper class that does framing
 */
public final class FrameDecoder extends LineConnection {

  /**
   * Constructor
   * @param appId application id, sent in the HELLO frame
   * @param appVersion application version, sent in the HELLO frame
   * @param listener that will be notified on certain connection events
   */
  public FrameDecoder(String appId, int appVersion, Listener listener) {
    super(appId, appVersion, listener);
  }

  /**
   * Decodes one frame: a 6-byte header whose bytes 2..5 hold the
   * big-endian body length, followed by the body.
   */
  protected final int parseInput(ByteReader reader) {
    if (reader.available() < 6) {
      return 0; //Can't decode yet
    }
    byte[] head = new byte[6];
    reader.read(head,0,6);
    int numBytes = (head[2]<<24)&0xFF000000 | (head[3]<<16)&0xFF0000 | (head[4]<<8)&0xFF00 | head[5]&0xFF;
    if (numBytes < 0) {
      throw new IllegalArgumentException("Invalid frame length: " + numBytes);
    }
    if (reader.available() < numBytes) {
      // 1: progress notification in percent
      listener.onSelected(id,1,new Integer(100*reader.available()/numBytes));
      return 0; //Wait for more bytes
    }
    byte[] content = numBytes>0 ? new byte[numBytes] : null;
    if (numBytes>0) {
      reader.read(content,0,numBytes);
    }
    int ret = 6 + numBytes;
    // 0: frame body ready
    listener.onSelected(id, 0, content);
    return ret;
  }

  public final void onIdle() {
    try {
      parseInput(new ReaderFactory().createReader());
    } catch (Exception e) {
      //Ignored
    }
  }

}
