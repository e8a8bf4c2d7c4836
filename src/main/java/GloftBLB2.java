import javax.microedition.midlet.MIDlet;

public class GloftBLB2 extends MIDlet {

    public static GloftBLB2 instance;
    public static Game gameLogic;

    /**
     * Konstruktor MIDletu. Uloží instanci aplikace a vytvoří herní objekt.
     */
    public GloftBLB2() {
        // SoundManager passes this instance to Display.getDisplay when vibrating.
        instance = this;
        gameLogic = new Game();
    }

    /**
     * Volá se při prvním spuštění a po obnovení aplikace.
     */
    public void startApp() {
        // Each start resets the log, and pauseApp appends to it, so it holds only the events since
        // the last start.
        Game.stateLog = "sA";
        gameLogic.start();
    }

    /**
     * Volá se při pozastavení aplikace.
     */
    public void pauseApp() {
        Game.stateLog += "pA";
        gameLogic.pause();
    }

    /**
     * Ukončí aplikaci.
     */
    public void destroyApp(boolean unconditional) {
        Game.quit();
        notifyDestroyed();
    }
}
