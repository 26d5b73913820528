/*
 * Stand-in for the phone's SMS device: the phone host's Connector opens "sms://" through this
 * class. Nothing is sent; each message is printed and kept in SENT ("address|text"), where a test
 * can read it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	/** Every message sent, oldest first, as "address|text". */
	public static final Vector SENT = new Vector();

	public javax.microedition.io.Connection open(String name) throws IOException {
		return this;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		return new TextMessage() {
			private String address;
			private String text;

			public void setAddress(String address) {
				this.address = address;
			}

			public String getAddress() {
				return address;
			}

			public void setPayloadText(String text) {
				this.text = text;
			}

			public String getPayloadText() {
				return text;
			}
		};
	}

	public void send(Message message) throws IOException {
		if (message.getAddress() == null) {
			throw new IOException("no address");
		}
		String record = message.getAddress() + "|" + ((TextMessage) message).getPayloadText();
		System.out.println("SMS sent: " + record);
		SENT.addElement(record);
	}

	public void close() {
	}
}
