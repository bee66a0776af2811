/*
 * Stand-in for the phone's SMS network, which the emulator has not: the emulator's Connector
 * opens it for "sms://" addresses. It prints each message with its address on standard output,
 * and refuses an address that holds no digit.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			private String text;

			public String getPayloadText() {
				return text;
			}

			public void setPayloadText(String text) {
				this.text = text;
			}
		};
	}

	public void send(Message message) throws IOException {
		for (int i = 0; i < address.length(); i++) {
			if (Character.isDigit(address.charAt(i))) {
				System.out.println("SMS to " + address + ": " + ((TextMessage) message).getPayloadText());
				return;
			}
		}
		throw new IOException("No such number: " + address);
	}

	public void close() {
	}
}
