/*
 * Stand-in for the phone's sound device (MIDP 2.0 javax.microedition.media), for machines that have
 * none: its players make no sound, and keep their state, loop count and volume level. It holds
 * only the members that the game calls, and goes ahead of MicroEmulator's own media classes on
 * the class path.
 */
package javax.microedition.media;

public interface Control {
}
