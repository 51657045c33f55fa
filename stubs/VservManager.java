import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the end-of-game ad service: it shows no ad, then ends the
 * MIDlet as the service does after its ad.
 */
public class VservManager {

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
