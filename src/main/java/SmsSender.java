import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text SMS through the Wireless Messaging API.
 */
final class SmsSender {

	/**
	 * Sends text, or ShareHelper.message when text is null, to the number. Returns true when sent,
	 * false on any failure.
	 */
	static final boolean send(String number, String text) {
		MessageConnection connection = null;

		try {
			connection = (MessageConnection) Connector.open("sms://" + number);

			TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(text == null ? ShareHelper.message : text);
			connection.send(sms);

			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
