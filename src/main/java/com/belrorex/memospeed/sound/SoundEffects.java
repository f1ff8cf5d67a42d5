/*
 * Static slots for the game's sound effects; each stays null until assigned, so reading one
 * earlier gives null.
 */
package com.belrorex.memospeed.sound;

public class SoundEffects {

    public static SoundEffect beepSound;
    public static SoundEffect greenSound;
    public static SoundEffect redSound;
    public static SoundEffect proudSound;
    public static SoundEffect timeoutSound;
    public static SoundEffect failSound;
    public static SoundEffect buttonSound;

}
