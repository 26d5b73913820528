package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.felix.framework.core.Engine;

final class SmsSender extends Thread {
	private final BaseScreen owner;
	private final String message;
	private final String phoneNumber;

	SmsSender(BaseScreen screen, String message, String phoneNumber) {
		this.owner = screen;
		this.message = message;
		this.phoneNumber = phoneNumber;
	}

	public final void run() {
		try {
			// A null or blank number is thrown as an exception so it ends in the same failure
			// alert as a send error.
			if (phoneNumber == null || "".equals(phoneNumber.trim())) {
				throw new IllegalArgumentException("Phone number is invalid");
			}

			String destination = new StringBuffer().append("sms://").append(phoneNumber).toString();
			MessageConnection conn = null;
			try {
				conn = (MessageConnection) Connector.open(destination);
				TextMessage textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				textMessage.setAddress(destination);
				textMessage.setPayloadText(message);
				conn.send(textMessage);
			} finally {
				// Errors on close are ignored, so a message that was sent still reports success.
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (Exception ignored) {
				}
			}

			owner.showAlert("Thong tin", "Gui tin nhan thanh cong", AlertType.INFO,
					Engine.getInstance().getCanvas());
		} catch (Exception e) {
			owner.showAlert("Thong tin", "Khong gui duoc tin nhan, vui long thu lai", AlertType.INFO,
					Engine.getInstance().getCanvas());
		}
	}
}
