import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started by MicroEmulator in this JVM and driven through the host's own lifecycle calls.
 */
public class GloftBLB2Test {

    private MIDletAccess host;

    @Before
    public void startInHost() {
        Headless.main(new String[] {"--appclassloader", "system", "GloftBLB2"});
        host = MIDletBridge.getMIDletAccess(GloftBLB2.instance);
    }

    @After
    public void destroyInHost() throws Exception {
        host.destroyApp(true);
    }

    @Test
    public void lifecycle() throws Exception {
        assertEquals("sA", Game.stateLog);
        // The host sets the current screen on its own event thread.
        Display display = Display.getDisplay(GloftBLB2.instance);
        for (int i = 0; i < 50 && display.getCurrent() == null; i++) {
            Thread.sleep(100);
        }
        assertSame(GloftBLB2.gameLogic, display.getCurrent());
        host.pauseApp();
        assertEquals("sApA", Game.stateLog);
        host.startApp();
        assertEquals("sA", Game.stateLog);
        host.destroyApp(true);

        SoundManager.initChannels(1);
        SoundManager.musicEnabled = true;
        SoundManager.playSound(0, 1);
        Thread.sleep(300);
        assertTrue(SoundManager.pendingPlay[0]);
    }

    @Test
    public void gameLoopPlaysQueuedMidi() throws Exception {
        SoundManager.initChannels(4);
        SoundManager.musicEnabled = true;
        SoundManager.loadSound(midi(), 1, 2, true);
        SoundManager.loadSound(midi(), 3, 2, false);

        SoundManager.playSound(1, -1);
        awaitPlaying(1);
        assertTrue(SoundManager.isChannelActive(0));
        // Sound 3 has priority 0, below sound 1's 5, so it replaces it.
        SoundManager.playSound(3, -1);
        awaitPlaying(3);
        assertFalse(SoundManager.isPlayingSound(1));
        assertTrue(SoundManager.preparedPlayers[1].getState() != Player.CLOSED);

        // Sound 3 has no prepared player, so the one made for this play is closed when it stops.
        Player played = SoundManager.activePlayers[0];
        SoundManager.stopAll();
        assertEquals(Player.CLOSED, played.getState());
        assertFalse(SoundManager.isChannelActive(0));
        assertFalse(SoundManager.isPlayingSound(3));
    }

    @Test
    public void vibrationFollowsItsSetting() {
        SoundManager.lastVibrateTime = 0L;
        SoundManager.vibrationEnabled = false;
        SoundManager.vibrate();
        assertEquals(0L, SoundManager.lastVibrateTime);
        SoundManager.vibrationEnabled = true;
        SoundManager.vibrate();
        assertTrue(SoundManager.lastVibrateTime > 0L);
    }

    private static void awaitPlaying(int soundId) throws InterruptedException {
        // A queued request counts as playing too, so wait until the loop has taken it.
        for (int i = 0; i < 50 && (SoundManager.pendingPlay[0] || !SoundManager.isPlayingSound(soundId)); i++) {
            Thread.sleep(100);
        }
        assertTrue(SoundManager.isPlayingSound(soundId));
        assertFalse(SoundManager.pendingPlay[0]);
    }

    /** A standard MIDI file with one long note. */
    private static byte[] midi() throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 24);
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 960));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 0, out);
        return out.toByteArray();
    }
}
