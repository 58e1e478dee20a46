/*
 * Wraps one MMAPI Player for a sound resource. initPlayer builds the player from a class resource
 * and registers this object as its listener, startPlayback realizes, prefetches and starts it, and
 * closePlayer releases it. When loop is set, playerUpdate starts the player again at END_OF_MEDIA.
 * run does a full close, recreate and start, so playback can be restarted from another thread; the
 * synchronized methods keep that from overlapping other start, stop or close calls.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements Runnable, PlayerListener {

    private Player player;
    private String resourceName;
    private String mediaType;
    private boolean loop;
    public boolean playing;

    /**
     * createNow creates the player at once; nothing plays until startPlayback is called.
     */
    public MidiPlayer(String resourceName, String mediaType,
                      boolean createNow, boolean loop) {
        this.mediaType = mediaType;
        this.resourceName = resourceName;
        this.loop = loop;
        if (createNow)
            initPlayer();
    }

    /**
     * On an IOException or MediaException only a message is printed and player keeps its previous
     * value. After closePlayer that value is null, so later start and stop calls do nothing.
     */
    public void initPlayer() {
        try {
            player = Manager.createPlayer(
                this.getClass().getResourceAsStream(resourceName),
                mediaType);
            player.addPlayerListener(this);
        } catch (IOException e) {
            System.out.println(resourceName + " load error");
        } catch (MediaException e) {
            System.out.println("can't create Audio");
        }
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (loop && event == PlayerListener.END_OF_MEDIA) {
            try {
                player.start();
            } catch(Exception e) {
                System.out.println("Music Update error");
            }
        }
    }

    public synchronized void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
                playing = false;
            } catch (MediaException e) {
                System.out.println("can't stop Audio");
            }
        }
    }

    public synchronized void startPlayback() {
        if (player != null) {
            try {
                // These calls move the player through the MMAPI states in order; playing is set
                // only if all three succeed.
                player.realize();
                player.prefetch();
                player.start();
                playing = true;
            } catch (MediaException e) {
                System.out.println("Can't play Audio");
            }
        }
    }

    public synchronized void restartPlayback() {
        closePlayer();
        System.gc();
        initPlayer();
        startPlayback();
    }

    public synchronized void closePlayer() {
        if (player != null) {
            player.close();
            player = null;
            playing = false;
        }
    }

    public void run() {
        restartPlayback();
    }
}
