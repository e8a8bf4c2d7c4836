import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Herní plátno a herní smyčka. Úrovně, grafika a menu nejsou součástí tohoto projektu.
 */
public class Game extends Canvas implements Runnable {

    public static String stateLog;
    public static boolean extraSoundsEnabled = false;

    /** The running game loop; a loop whose thread is no longer this one ends. */
    static Thread loop;

    /**
     * Zobrazí plátno a spustí herní smyčku, pokud neběží.
     */
    public void start() {
        Display.getDisplay(GloftBLB2.instance).setCurrent(this);
        synchronized (Game.class) {
            if (loop == null) {
                loop = new Thread(this);
                loop.start();
            }
        }
    }

    /**
     * Zastaví herní smyčku a všechny zvuky.
     */
    public void pause() {
        quit();
    }

    /**
     * Zastaví herní smyčku a všechny zvuky.
     */
    public static synchronized void quit() {
        loop = null;
        SoundManager.stopAll();
    }

    /**
     * Herní smyčka: každý snímek spustí zvuk ve frontě a překreslí plátno.
     */
    public void run() {
        Thread self = Thread.currentThread();
        while (true) {
            synchronized (Game.class) {
                if (loop != self) {
                    return;
                }
                SoundManager.playPending();
            }
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
