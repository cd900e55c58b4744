package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: each slot holds the bytes of a sound entry and plays
 * them through MMAPI. Where the machine has no audio, nothing is heard and
 * nothing fails.
 */
public class SoundBank {
    private byte[][] sounds;
    private int[] loops;
    private Player[] players;
    private boolean enabled = true;

    public SoundBank(BaseCanvas2 owner, int slots) {
        this.sounds = new byte[slots][];
        this.loops = new int[slots];
        this.players = new Player[slots];
    }

    /**
     * loopCount goes to Player.setLoopCount, where -1 repeats until stopped.
     */
    public void load(int slot, int entry, int loopCount, int priority) {
        this.sounds[slot] = ResourceLoader.getBytes(entry);
        this.loops[slot] = loopCount;
    }

    public boolean isLoaded(int slot) {
        return this.sounds[slot] != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Plays sound on the channel, replacing what the channel played before
    public void play(int channel, int sound) {
        // Disabling only blocks new sounds; sounds already playing go on.
        if (!this.enabled || this.sounds[sound] == null) {
            return;
        }
        // Players are indexed by channel and sounds by slot; both arrays have the same length.
        stop(channel);
        try {
            // Every play builds a new Player from the stored bytes, read as WAV.
            Player player = Manager.createPlayer(new ByteArrayInputStream(this.sounds[sound]), "audio/x-wav");
            this.players[channel] = player;
            player.setLoopCount(this.loops[sound]);
            player.start();
        } catch (Throwable e) {
            stop(channel);
        }
    }

    public boolean isPlaying(int channel) {
        return this.players[channel] != null && this.players[channel].getState() == Player.STARTED;
    }

    // -1 stops every channel
    public void stop(int channel) {
        for (int i = 0; i < this.players.length; i++) {
            if ((channel == -1 || channel == i) && this.players[i] != null) {
                try {
                    this.players[i].close();
                } catch (Throwable e) {
                }
                this.players[i] = null;
            }
        }
    }
}
