/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which the phone host does not ship:
 * only the members the app calls.
 */
package javax.wireless.messaging;

public interface Message {

	void setAddress(String address);

	String getAddress();
}
