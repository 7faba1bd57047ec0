package com.pelnotra.mp3player.helper;

/**
 * Font paths are relative to the assets folder, so load them through the AssetManager, not as
 * plain files.
 */
public class ResourceManager {

    /***
     * Custom font paths, relative to the assets folder
     */
    public static String regularFontPath = "fonts/font.ttf";
    /**
     * Static and non-final, so any caller can reassign it for the whole process.
     */
    public static String headerFontPath = "fonts/font-regular.ttf";


}
