/*
 * Frames a one-byte packet type and an optional payload as the constant byte 0x10, the type, a
 * four-byte big-endian payload length, then the payload bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Packet {

    private byte packetType;
    private byte[] payload;

    public Packet() {

    }

    public Packet(byte packetType, byte[] payload) {
        this.packetType = packetType;
        this.payload = payload;
    }

    /**
     * A 300-byte payload gives the length bytes 00 00 01 2C and 306 bytes in all; a null payload
     * gives length 0 and the 6 header bytes only.
     */
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = null;
        int len = 0;

        if (payload != null)
            len = payload.length;

        buffer = new byte[6];
        buffer[0] = 0x10;
        buffer[1] = packetType;
        buffer[2] = (byte) (len >>> 24);
        buffer[3] = (byte) (len >> 16);
        buffer[4] = (byte) (len >> 8);
        buffer[5] = (byte) len;

        stream.write(buffer);
        if (payload != null)
            stream.write(payload);

        return stream.toByteArray();
    }

}
