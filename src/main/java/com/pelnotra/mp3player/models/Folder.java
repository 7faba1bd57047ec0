/*
 * Holds one folder-browser entry: its name, full path, image string, and whether it is a folder or
 * a file.
 */
package com.pelnotra.mp3player.models;

/**
 * One entry of the Folders tab: a sub folder or a song.
 */
public class Folder {

	private String name;
	private String fullPath;
	private String albumImage;
	/**
	 * Separates sub folders from songs, which share this one type.
	 */
	private boolean isFolder;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getAlbumImage() {
		return albumImage;
	}

	public void setAlbumImage(String albumImage) {
		this.albumImage = albumImage;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}
}
