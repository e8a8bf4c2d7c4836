/*
 * Plays sounds on a single channel in two steps: loadSound stores each sound's bytes and may build
 * a ready player, playSound only queues a request after checking settings and priority, and
 * playPending stops the current player and starts the queued one. State is shared through static
 * arrays, indexed either by sound id or by channel. initChannels must run first, because every
 * array stays null until it does. vibrate is throttled by the time of its last call.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
  /**
   * Sound ids below 12 are gated by musicEnabled; other ids are gated by effectsEnabled, except 22
   * and 25, which also play when only music is on.
   */
  public static boolean effectsEnabled = false;
  public static boolean musicEnabled = false;
  public static boolean vibrationEnabled = true;

  /**
   * Indexed by channel; initChannels makes this and the other channel arrays length 1.
   */
  public static boolean[] pendingPlay;
  public static int[] soundIds;
  public static int[] loopCounts;

  public static ByteArrayInputStream[] streams;
  public static Player[] preparedPlayers;

  public static Player[] activePlayers;

  public static long lastVibrateTime = 0L;

  // Lower value means higher priority
  public static byte[] soundPriorities = {
      4, 5, 5, 0, 2, 1, 1, 1, 1, 0, 1, 100,
      0, 0, 0, 3, 3, 3, 3, 3, 3, 0, 3, 3, 0, 100
  };

  /**
   * Indexed by sound id; the low seven bits of each value select an entry of mimeTypes.
   */
  public static byte[] soundTypes;

  public static String[] mimeTypes = {
      "audio/x-tone-seq",
      "audio/x-wav",
      "audio/midi",
      "audio/mmf",
      "audio/amr"
  };

  public static boolean initialized = true;

  /**
   * numSounds sizes the per-sound arrays; soundPriorities has 26 entries, so playSound can only
   * handle ids 0 to 25.
   */
  public static void initChannels(int numSounds) {
      soundTypes = new byte[numSounds];
      preparedPlayers = new Player[numSounds];
      activePlayers = new Player[1]; // We only use one active player at a time
      pendingPlay = new boolean[1];
      soundIds = new int[1];
      loopCounts = new int[1];

      // Initialize the single channel
      for (int channel = 0; channel < activePlayers.length; channel++) {
          pendingPlay[channel] = false;
          soundIds[channel] = -1;
          loopCounts[channel] = 0;
      }

      streams = new ByteArrayInputStream[numSounds];
  }

  public static void loadSound(byte[] soundData, int soundId, int soundType, boolean preparePlayer) {
      try {
          streams[soundId] = new ByteArrayInputStream(soundData);
          soundTypes[soundId] = (byte) soundType;
          if (preparePlayer) {
              // Masking with 127 ignores the top bit of the type when choosing the MIME type.
              preparedPlayers[soundId] = Manager.createPlayer(streams[soundId], mimeTypes[soundType & 127]);
              preparedPlayers[soundId].realize();
              preparedPlayers[soundId].prefetch();
          }
      } catch (Exception ex) {
      }
  }

  public static int findFreeChannel() {
      // Always channel 0, only one channel is used
      return 0;
  }

  public static boolean isPlayingSound(int soundId) {
      int channel = findFreeChannel();

      // A pending request counts as playing whatever its id, so this returns true while another
      // sound waits to start.
      if (pendingPlay[channel]) {
          return true;
      }

      Player player = activePlayers[channel];
      if (player != null) {
          try {
              if (player.getState() != Player.STARTED || soundIds[channel] != soundId) {
                  return false;
              }
              return true;
          } catch (Exception ex) {
              return false;
          }
      }
      return false;
  }

  public static boolean isChannelActive(int channel) {
      if (pendingPlay[channel]) {
          return true;
      }

      Player player = activePlayers[channel];
      if (player != null) {
          try {
              if (player.getState() != Player.STARTED) {
                  return false;
              }
              return true;
          } catch (Exception ex) {
              return false;
          }
      }
      return false;
  }

  public static void playSound(int soundId, int loopCount) {
      // Id 22 clears the channel first, so it then passes the priority check below whatever was
      // playing.
      if (soundId == 22) {
          stopAll();
      }

      System.out.println(" playing " + soundId);

      if (soundId < 0 || (streams == null && preparedPlayers == null)) {
          return;
      }

      if (soundId < 12) {
          if (!musicEnabled) {
              return;
          }
      } else if (!effectsEnabled && (!musicEnabled || soundId != 22 && soundId != 25)) {
          return;
      }

      // Sounds with priority 3 are queued only when Game.extraSoundsEnabled is set.
      if (Game.extraSoundsEnabled || soundPriorities[soundId] != 3) {
          int channel = findFreeChannel();

          if (isChannelActive(channel)) {
              if (soundId == soundIds[channel]) {
                  return;
              }
              // A new sound must have a strictly lower priority value to replace the busy one.
              // Example: sound 4 (priority 2) is playing; sound 15 (priority 3) is dropped, while
              // sound 3 (priority 0) replaces it.
              if (soundIds[channel] >= 0 && soundPriorities[soundId] >= soundPriorities[soundIds[channel]]) {
                  return;
              }
          }

          // Only records the request; nothing starts until playPending runs.
          loopCounts[channel] = loopCount;
          soundIds[channel] = soundId;
          pendingPlay[channel] = true;
      }
  }

  public static void vibrate() {
      long currentTime = System.currentTimeMillis();
      long timeSinceLastVibrate = currentTime - lastVibrateTime;
      // Calls within 20 ms of the last vibration are ignored.
      if (vibrationEnabled && timeSinceLastVibrate > 20) {
          Display display = Display.getDisplay(GloftBLB2.instance);
          display.vibrate(20);
          lastVibrateTime = System.currentTimeMillis();
      }
  }

  public static void stopVibrate() {
      if (vibrationEnabled) {
          Display display = Display.getDisplay(GloftBLB2.instance);
          display.vibrate(0);
      }
  }

  /**
   * Settings are checked again because they can change after queuing; when this check blocks a
   * sound, pendingPlay stays true and the request remains queued.
   */
  public static void playPending() {
      if (activePlayers == null) return;

      // Check the first (and only) channel
      if (!pendingPlay[0]) return;

      // Check if the sound can be played based on its type and settings
      if (soundIds[0] < 0) {
          return;
      }
      if (soundIds[0] < 12) {
          if (!musicEnabled) {
              return;
          }
      } else if (!effectsEnabled && (!musicEnabled || soundIds[0] != 22 && soundIds[0] != 25)) {
          return;
      }

      // The old player must be released before activePlayers[0] is replaced.
      stopChannel(0);
      pendingPlay[0] = false;
      try {
          byte soundType = soundTypes[soundIds[0]];
          Player newPlayer;

          if (preparedPlayers[soundIds[0]] != null) {
              newPlayer = preparedPlayers[soundIds[0]];
          } else {
              // Rewinds the shared stream so a new player reads the sound from its start each
              // time.
              streams[soundIds[0]].reset();
              newPlayer = Manager.createPlayer(streams[soundIds[0]], mimeTypes[soundType & 127]);
              newPlayer.realize();
              newPlayer.prefetch();
          }

          activePlayers[0] = newPlayer;
          // Sound 12 keeps the player's current loop count instead of the requested one.
          if (soundIds[0] != 12) {
              newPlayer.setLoopCount(loopCounts[0]);
          }
          newPlayer.start();
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }

  /**
   * Rewinds the player so a cached prepared player starts from the beginning when reused.
   */
  public static void stopChannel(int channel) {
      if (activePlayers[channel] != null) {
          try {
              activePlayers[channel].stop();
              activePlayers[channel].setMediaTime(0L);
              // A player made for a single play is closed; a cached prepared player stays open.
              boolean prepared = false;
              // Compares by reference, because the active player may be the same object held in
              // preparedPlayers.
              for (int soundId = 0; soundId < preparedPlayers.length; soundId++) {
                  prepared |= preparedPlayers[soundId] == activePlayers[channel];
              }
              if (!prepared) {
                  activePlayers[channel].close();
              }
              activePlayers[channel] = null;
          } catch (Exception ex) {
          }
      }
  }

  /**
   * Also clears the queue, so a request that was pending will not start on the next playPending.
   */
  public static void stopAll() {
      try {
          for (int channel = 0; channel < activePlayers.length; channel++) {
              stopChannel(channel);
          }
          for (int channel = 0; channel < activePlayers.length; channel++) {
              pendingPlay[channel] = false;
              soundIds[channel] = -1;
              loopCounts[channel] = 0;
          }
      } catch (Exception ex) {
      }
  }


}
