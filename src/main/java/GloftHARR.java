/*
 * MIDlet entry point that creates and initializes one Game, starts it and sets up the Platform on
 * each start, and forwards pause and destroy to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftHARR extends MIDlet {
	public static Game game;
	private static GloftHARR instance;

	public GloftHARR() {
		GloftHARR.instance = this;
	}

	public final void startApp() {
		// startApp can run again after pauseApp, and this check keeps one Game so that init runs
		// only once.
		if (GloftHARR.game == null) {
			GloftHARR.game = new Game(this, Display.getDisplay(this));
			GloftHARR.game.init();
		}
		GloftHARR.game.start();
		Platform.init(GloftHARR.instance, GloftHARR.game, 320, 240);
	}

	public final void pauseApp() {
		Game.pause();
	}

	public final void destroyApp(boolean unconditional) {
		if (GloftHARR.game != null) {
			GloftHARR.game.quit();
		}
	}
}
