/*
 * Holds an artist's name and song count. ArtistListAdapter shows these as a row's two lines.
 */
package com.pelnotra.mp3player.models;

/**
 * One artist of the Artists tab.
 */
public class Artist {

	private String name;
	private int numberOfSongs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumberOfSongs() {
		return numberOfSongs;
	}

	public void setNumberOfSongs(int numberOfSongs) {
		this.numberOfSongs = numberOfSongs;
	}
}
