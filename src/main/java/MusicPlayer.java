import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI resources through javax.microedition.media. One track plays at a time;
 * play(int, int) plays a short effect beside it. A failure only prints a line, as
 * GameCanvas.loadImage does.
 */
public final class MusicPlayer {
    Player track;
    Player effect;

    private static Player start(String resource, int loopCount) {
        Player player = null;
        try {
            InputStream in = MusicPlayer.class.getResourceAsStream(resource);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception exception) {
            System.out.println("Play " + resource + " is error!");
        }

        return player;
    }

    /**
     * Replaces the current track with the resource, played once until setLoop says otherwise.
     */
    public final void play(String resource) {
        stop();
        track = start(resource, 1);
    }

    /**
     * Plays effect n ("/Sound" + n + ".mid") without stopping the track; loops extra repeats.
     */
    public final void play(int n, int loops) {
        if (effect != null) effect.close();
        effect = start("/Sound" + n + ".mid", loops + 1);
    }

    public final void setLoop(boolean loop) {
        if (track == null) return;
        try {
            // The loop count may only change while the player is stopped.
            track.stop();
            track.setLoopCount(loop ? -1 : 1);
            track.start();
        } catch (Exception exception) {
            System.out.println("Loop music is error!");
        }
    }

    public final void stop() {
        if (track != null) track.close();
        track = null;
    }
}
