/*
 * Ties one Engine to the MIDlet lifecycle: it is shown at construction, its thread starts on
 * start, it pauses on pause, and it is stopped and released on destroy.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet {

	public static GameMidlet instance=null;
	private static Engine game = null;
    
	public void destroyApp(boolean unconditional) {
		game.running = false;
		game.stopGame();
		game.release();
	}

	public GameMidlet(Engine game) {
		// Set before anything else so subclass constructors can read app properties through
		// instance.
		instance = this;
		GameMidlet.game = game;
		Display.getDisplay(this).setCurrent(game);
	}
	
	protected void pauseApp() {
		game.pauseGame();
	}

	protected void startApp() {		
		game.startThread();
	}
}
