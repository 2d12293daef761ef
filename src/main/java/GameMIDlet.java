/*
 * Lifecycle entry point: startApp builds the BattleScreen once, starts its thread and shows it;
 * pauseApp stops its thread and music; destroyApp and exitApp both end with notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public Display display = null;
    private BattleScreen gameScreen = null;
    
    public void startApp() {
        display = Display.getDisplay(this);
        try {
	    // startApp runs again after each pause, so the screen is reused and only its thread
	    // restarts.
	    if (this.gameScreen == null) {
	       this.gameScreen = new BattleScreen(this);
	    }
            gameScreen.startThread();
            display.setCurrent(this.gameScreen);
        } catch (Exception exception) {
            
        }
    }
    
    public void pauseApp() {
        gameScreen.stopThread();
        gameScreen.stopMusic();
    }
    
    public void destroyApp(boolean unconditional) {
        exitApp();
    }
    
    public final void exitApp() {
        notifyDestroyed();
    }   
    
}
