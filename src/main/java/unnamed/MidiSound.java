/*
 * Plays a MIDI resource through a SoundPlayer and keeps two static values shared by all sounds:
 * the enabled flag, saved under "EXTSOUND", and currentPlayer, the sound most recently started.
 * play stops the current sound, makes this one current, applies its loop count and starts it.
 * close stops the sound, clears currentPlayer if it points here, and releases the player so later
 * calls to stop and close do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;

public final class MidiSound
{
    private static boolean enabled = true;
    private static MidiSound currentPlayer;
    /**
     * Applied through setLoopCount when play makes this instance current.
     */
    private int loopCount;
    private String contentType;
    private SoundPlayer player;
    
    private MidiSound() {
        super();
        this.loopCount = 1;
    }
    
    public static MidiSound createFromResource(final String s) {
        final MidiSound midiSound = new MidiSound();
        // If the resource read returns null, a null stream is passed to createPlayer.
        final byte[] data = ResourceLoader.readResource(s);
        ByteArrayInputStream stream = null;
        if (data != null) {
            stream = new ByteArrayInputStream(data);
        }
        midiSound.player = PlayerFactory.createPlayer(stream, "audio/midi");
        // Realizing at creation lets play go straight to prefetch.
        midiSound.player.realize();
        midiSound.contentType = "audio/midi";
        return midiSound;
    }
    
    public final void close() {
        if (this.player == null) {
            return;
        }
        try {
            this.stop();
        }
        catch (Exception ex) {}
        if (MidiSound.currentPlayer == this) {
            MidiSound.currentPlayer = null;
        }
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
    
    public static boolean loadEnabled() {
        // The stored flag is read with the in-memory value as its default.
        MidiSound.enabled = PrefsStore.getInstance().getFlag("EXTSOUND", MidiSound.enabled);
        return MidiSound.enabled;
    }
    
    public static void setEnabled(final boolean b) {
        // Stopping comes before enabled changes because stop() does nothing while sound is
        // disabled; for the same reason in play(), enabled is set before playing.
        if (MidiSound.currentPlayer != null) {
            if (!b) {
                try {
                    MidiSound.currentPlayer.stop();
                }
                catch (Exception ex) {}
            }
            else {
                MidiSound.enabled = true;
                MidiSound.currentPlayer.play();
            }
        }
        MidiSound.enabled = b;
        PrefsStore.getInstance().putFlag(MidiSound.enabled, "EXTSOUND");
    }
    
    public final void play() {
        if (!MidiSound.enabled) {
            return;
        }
        try {
            if (MidiSound.currentPlayer != null) {
                // stop clears currentPlayer when it completes, so the branch below normally makes
                // this instance current.
                MidiSound.currentPlayer.stop();
            }
            if (MidiSound.currentPlayer == this) {
                if (this.player.getState() == Player.UNREALIZED) {
                    this.player.realize();
                }
                this.player.prefetch();
            }
            else {
                if (this.contentType.equals("audio/midi")) {
                    this.player.prefetch();
                }
                else if (this.contentType.equals("audio/amr")) {
                    this.player.prefetch();
                }
                MidiSound.currentPlayer = this;
                // The loop count is set only when this instance becomes current.
                this.player.setLoopCount(this.loopCount);
            }
            this.player.start();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Does nothing while disabled or after close. Clears currentPlayer only when this instance is
     * the current one.
     */
    private void stop() {
        if (!MidiSound.enabled) {
            return;
        }
        if (this.player == null) {
            return;
        }
        try {
            // A MIDI player is stopped and then realized again. Any other content type except AMR
            // is left running.
            if (this.contentType.equals("audio/midi")) {
                this.player.stop();
                this.player.realize();
            }
            else if (this.contentType.equals("audio/amr")) {
                this.player.stop();
            }
            if (MidiSound.currentPlayer == this) {
                MidiSound.currentPlayer = null;
            }
        }
        catch (Exception ex) {}
    }
}
