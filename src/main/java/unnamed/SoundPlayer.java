/*
 * Wraps an MMAPI Player so that its lifecycle calls throw the unchecked AudioLoadException instead
 * of MediaException. state records the Player state reached by the last successful prefetch,
 * start, stop or close.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
    private Player player;
    /**
     * realize does not change it, and a call that throws leaves it as it was; it holds its initial
     * 0 until one of those four calls succeeds.
     */
    private int state;

    public void realize() {
        try {
            this.player.realize();
            return;
        } catch (MediaException e) {
            throw new AudioLoadException(e.getMessage());
        }
    }

    public void prefetch() {
        try {
            this.player.prefetch();
            this.state = Player.PREFETCHED;
            return;
        } catch (MediaException e) {
            throw new AudioLoadException(e.getMessage());
        }
    }

    public void start() {
        try {
            this.player.start();
            this.state = Player.STARTED;
            return;
        } catch (MediaException e) {
            throw new AudioLoadException(e.getMessage());
        }
    }

    public void stop() {
        try {
            this.player.stop();
            // A stopped player goes back to the prefetched state.
            this.state = Player.PREFETCHED;
            return;
        } catch (MediaException e) {
            throw new AudioLoadException(e.getMessage());
        }
    }

    /**
     * The only lifecycle call that accepts a null player, as left by the no-arg constructor; the
     * state becomes CLOSED either way.
     */
    public void close() {
        if(this.player != null) {
            this.player.close();
        }

        this.state = Player.CLOSED;
    }

    public int getState() {
        return this.state;
    }

    public void setLoopCount(int loopCount) {
        this.player.setLoopCount(loopCount);
    }

    public SoundPlayer(Player player) {
        this();
        this.player = player;
    }

    public SoundPlayer() {
        super();
    }
}
