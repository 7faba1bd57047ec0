/*
 * Holds one album's id, name, image string and song count as plain fields with getters and
 * setters.
 */
package com.pelnotra.mp3player.models;

/**
 * One album of the Albums tab.
 */
public class Album {

	private long albumID;
	private String albumName;
	/**
	 * Kept as a string, not a bitmap; setting it loads nothing.
	 */
	private String albumImage;
	private int numberOfSongs;

	public long getAlbumID() {
		return albumID;
	}

	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumImage() {
		return albumImage;
	}

	public void setAlbumImage(String albumImage) {
		this.albumImage = albumImage;
	}

	public int getNumberOfSongs() {
		return numberOfSongs;
	}

	public void setNumberOfSongs(int numberOfSongs) {
		this.numberOfSongs = numberOfSongs;
	}
}
