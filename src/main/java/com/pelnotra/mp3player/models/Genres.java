/*
 * Holds a genre's display name and its numeric id.
 */
package com.pelnotra.mp3player.models;

/**
 * One genre of the Genres tab.
 */
public class Genres {

	private String genreName;
	private long genreId;

	public String getGenreName() {
		return genreName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	public long getGenreId() {
		return genreId;
	}

	public void setGenreId(long genreId) {
		this.genreId = genreId;
	}
}
