/*
 * Declares one permission name as a string constant, grouped under a nested permission class.
 */
package com.pelnotra.mp3player;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mp3player.musicplayertinj.musicplayer      .permission.C2D_MESSAGE";
    }
}
