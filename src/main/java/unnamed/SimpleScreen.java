/*
 * Passes byte 3 and a null second argument to Packet.
 */
package unnamed;

public final class SimpleScreen extends Packet {
    public SimpleScreen() {
        super((byte) 3, null);
    }
}
