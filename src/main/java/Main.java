import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the full-screen game canvas and hands the share overlay its data.
 */
public final class Main extends MIDlet {

	static Game game;

	protected final void startApp() {
		// startApp runs again after a pause; the game is already up then.
		if (game != null) {
			return;
		}

		game = new Game(this);
		Display.getDisplay(this).setCurrent(game);

		Screen.width = game.getWidth();
		Screen.height = game.getHeight();
		GameState.state = 20;

		ShareHelper.setShareData(false, "http://wap.gamepublisher.example/game",
			"http://wap.gamepublisher.example/ach/", "http://wap.gamepublisher.example/ach/all/");
		ShareHelper.message = "I am playing a great game on my phone!";
		ShareHelper.encodeText(ShareHelper.message);

		new Thread(game).start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
