/*
 * Plays one sound at a time through MMAPI players, keeping a Hashtable of players keyed by sound
 * id. preload builds and caches a player. play stops the current sound, then starts the cached
 * player or a freshly built one. stopCurrent halts it, and releaseAll closes every cached player
 * and drops the cache. Id 0 is never preloaded or played.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

	public static boolean soundEnabled = true;

	public static boolean sfxEnabled = true;

	public static boolean vibrationOn = true;

	/** Set when a pause interrupted the game's sounds. */
	public static boolean interrupted;

	private static Player currentPlayer;

	private static Hashtable playerCache;

	public SoundPlayer() {
	}

	public static void preload(final int id) {
		if (id == 0)
			return;
		if (playerCache == null)
			playerCache = new Hashtable();
		// Hashtable keys must be objects, so the id is boxed.
		final Integer key = new Integer(id);
		if (playerCache.get(key) == null) {
			final Player p = createPlayer(id);
			// A sound the host can make no player for stays out; play tries again.
			if (p != null)
				playerCache.put(key, p);
			// The chunk is released once the player has been built from its stream.
			Resources.releaseChunk(id);
		}
	}

	private static Player createPlayer(final int id) {
		Player p = null;
		String mime = null;
		final int type = Resources.chunkType(id);
		// The chunk type picks the MIME type handed to Manager.createPlayer; any unmatched type is
		// treated as WAV.
		if (type == 184549376)
			mime = "audio/midi";
		else if (type == 167772160)
			mime = "audio/mpeg";
		else
			mime = "audio/x-wav";
		// Any failure to open the stream or build the player leaves p null.
		try {
			final InputStream is = Resources.openStream(id);
			p = Manager.createPlayer(is, mime);
		} catch (final Exception ex) {
		}
		return p;
	}

	public static void play(final int id, final int loops) {
		if (soundEnabled && id != 0) {
			// the requested loop count is not used; sounds play once
			int count = 1;
			if (soundEnabled && id != 0) {
				stopCurrent();
				Player p = null;
				if (playerCache != null) {
					final Integer k = new Integer(id);
					p = (Player) playerCache.get(k);
				}
				// A closed player can't start again (the emulator's players close when they stop)
				if (p == null || p.getState() == Player.CLOSED)
					p = createPlayer(id);
				currentPlayer = p;
				try {
					if (count != 1) {
						if (count == 0)
							count = -1;
						p.setLoopCount(count);
					}
					p.start();
				} catch (final Exception ex) {
				}
			}
		}
	}

	public static void stopCurrent() {
		final Player p = currentPlayer;
		if (p != null) {
			try {
				p.stop();
				// deallocate rather than close keeps a cached player usable for a later play.
				// Clearing currentPlayer makes a second call do nothing.
				p.deallocate();
			} catch (final Exception ex) {
			}
			currentPlayer = null;
		}
	}

	public static void releaseAll() {
		if (playerCache != null) {
			final Enumeration e = playerCache.keys();
			while (e.hasMoreElements()) {
				final Integer k = (Integer) e.nextElement();
				final int id = k.intValue();
				if (id != 0 && playerCache != null) {
					final Player p = (Player) playerCache.remove(k);
					if (p != null)
						p.close();
				}
			}
			// A null cache makes the next preload build a new Hashtable.
			playerCache = null;
		}
		currentPlayer = null;
	}

	public static void setSoundEnabled(final boolean enabled) {
		soundEnabled = enabled;
	}

}
