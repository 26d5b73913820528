/*
 * Reads from a byte array, or only its first size bytes, through a DataInputStream, and turns any
 * error thrown by available or read into 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ByteReader
{

  private DataInputStream stream;


  public ByteReader(byte[] data)
  {
    stream = new DataInputStream(new ByteArrayInputStream(data));
  }


  public ByteReader(byte[] data, int size)
  {
    stream = new DataInputStream(new ByteArrayInputStream(data, 0, size));
  }


  public final int available()
  {
    try
    {
      return stream.available();
    }
    catch (Throwable t)
    {
      return 0;
    }
  }


  public final int read(byte[] buf, int offset, int length)
  {
    try
    {
      return stream.read(buf, offset, length);
    }
    catch (Throwable t)
    {
      // A failed read gives 0 here, unlike the -1 that read returns at the end of the stream.
      return 0;
    }
  }

}
