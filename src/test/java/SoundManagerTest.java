/*
 * Checks which request SoundManager queues on channel 0 under the music, effects and extra-sounds
 * settings and under channel priority. No game loop runs, so a request stays queued and queued()
 * reads it back, giving -1 when nothing waits. Tests call stopAll between cases so each request
 * meets an empty channel.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * SoundManager's rules for queueing a request, with no game loop taking the queue.
 */
public class SoundManagerTest {

    @Before
    public void emptyChannel() {
        SoundManager.initChannels(26);
        SoundManager.musicEnabled = true;
        SoundManager.effectsEnabled = true;
        // The flag is static and other tests set it true, so it is reset before each test.
        Game.extraSoundsEnabled = false;
    }

    private static int queued() {
        return SoundManager.pendingPlay[0] ? SoundManager.soundIds[0] : -1;
    }

    @Test
    public void settingsSelectWhatIsQueued() {
        SoundManager.musicEnabled = false;
        SoundManager.playSound(11, 1);
        assertEquals(-1, queued());
        SoundManager.playSound(12, 1);
        assertEquals(12, queued());

        SoundManager.stopAll();
        SoundManager.musicEnabled = true;
        // With effects off, 24 is refused but 25 still queues; extra sounds then let 22 through.
        SoundManager.effectsEnabled = false;
        SoundManager.playSound(24, 1);
        assertEquals(-1, queued());
        SoundManager.playSound(25, 1);
        assertEquals(25, queued());
        SoundManager.stopAll();
        Game.extraSoundsEnabled = true;
        SoundManager.playSound(22, 1);
        assertEquals(22, queued());
        SoundManager.stopAll();
        SoundManager.musicEnabled = false;
        SoundManager.playSound(25, 1);
        assertEquals(-1, queued());
    }

    @Test
    public void priorityThreeSoundsNeedExtraSounds() {
        SoundManager.playSound(15, 1);
        assertEquals(-1, queued());
        Game.extraSoundsEnabled = true;
        SoundManager.playSound(15, 1);
        assertEquals(15, queued());
    }

    @Test
    public void busyChannelTakesOnlyStrictlyHigherPriority() {
        SoundManager.playSound(5, 1);
        SoundManager.playSound(6, 1);
        assertEquals(5, queued());
        // Repeating the queued sound 5 with 7 loops keeps the first request's loop count of 1.
        SoundManager.playSound(5, 7);
        assertEquals(1, SoundManager.loopCounts[0]);
        SoundManager.playSound(3, 2);
        assertEquals(3, queued());
        SoundManager.playSound(21, 1);
        assertEquals(3, queued());
        // 22 has priority 3, higher in value than 3's 0, but clears the channel first.
        Game.extraSoundsEnabled = true;
        SoundManager.playSound(22, 4);
        assertEquals(22, queued());
        assertEquals(4, SoundManager.loopCounts[0]);
    }

    @Test
    public void playPendingKeepsRequestRejectedBySettings() {
        SoundManager.playSound(0, 1);
        SoundManager.musicEnabled = false;
        SoundManager.playPending();
        // A request the settings now reject stays queued, and no player is opened for it.
        assertEquals(0, queued());
        assertEquals(null, SoundManager.activePlayers[0]);
    }
}
