/*
 * Shows a phone-number form over the game canvas and blocks the calling thread until OK with a
 * non-empty number or CANCEL is chosen. askNumber builds the form and calls runDialog, which
 * remembers the current canvas, shows the form, polls waiting every 30 ms, and then restores the
 * canvas and drops the form and commands. commandAction, called by the platform, ends the wait and
 * on OK passes the trimmed number to ShareHelper.setPhoneNumber. ShareHelper may refill form and
 * okCommand and call runDialog again to show a notice.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SmsDialog implements CommandListener {

	Form form;
	Command okCommand;
	private Command cancelCommand;
	/**
	 * Written by commandAction and read by the polling loop in runDialog.
	 */
	private volatile boolean waiting;
	private TextField numberField = null;
	boolean confirmed = false;
	// The error notice runs this dialog again before the canvas is current again, so it is kept.
	private Canvas canvas;

	public SmsDialog() {
	}

	public final boolean askNumber() {
		confirmed = false;
		this.form = new Form("Send SMS");
		this.okCommand = new Command("OK", Command.OK, 1);
		this.cancelCommand = new Command("CANCEL",
			Command.CANCEL, 2);

		this.numberField = new TextField("Number of your friend", "",
			25, TextField.PHONENUMBER);

		try {
			this.form.append(numberField);

			this.form.addCommand(this.okCommand);
			this.form.addCommand(this.cancelCommand);

			this.form.setCommandListener(this);
		} catch (Exception e) {
		}

		this.runDialog();

		return confirmed;
	}

	void runDialog() {
		// After a run has cleared form, calling again returns at once.
		if (this.form == null) {
			return;
		}

		waiting = true;

		if (canvas == null) {
			canvas = (Canvas) Display.getDisplay(ShareHelper.getMidlet()).getCurrent();
		}

		Display.getDisplay(ShareHelper.getMidlet()).setCurrent(this.form);

		// Block until a command ends the dialog
		while (this.waiting) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
		}

		Display.getDisplay(ShareHelper.getMidlet()).setCurrent(canvas);

		this.form = null;
		this.cancelCommand = null;
		this.okCommand = null;
		System.gc();
	}

	public final void commandAction(Command c, Displayable dis) {
		if (c == this.okCommand) {
			// OK with an empty field is ignored and the form stays up.
			if (this.numberField.getString().length() <= 0) {
				return;
			}

			confirmed = true;

			ShareHelper.setPhoneNumber(this.numberField.getString().trim());

			waiting = false;

		} else if (c == this.cancelCommand) {

			waiting = false;

		}

	}

}
