package com.pelnotra.mp3player.helper;

import android.app.Application;

import com.pelnotra.mp3player.services.MusicService;

/**
 * Holds the one shared MusicService reference in a static field, so it outlives any single screen.
 */
public class G extends Application {

    //music service instance shared across the app
    public static MusicService serviceMusic;
}
