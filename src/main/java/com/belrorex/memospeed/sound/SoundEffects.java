package com.belrorex.memospeed.sound;

/**
 * Shared slots for loaded effects; each stays null until assigned.
 */
public class SoundEffects {

    public static SoundEffect sound1;
    public static SoundEffect sound2;
    public static SoundEffect sound3;
    public static SoundEffect sound4;
    public static SoundEffect sound5;
    public static SoundEffect sound6;
    public static SoundEffect sound7;

}
