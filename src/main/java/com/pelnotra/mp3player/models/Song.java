/*
 * Holds one song's metadata and implements Parcelable, so songs and lists of songs can be put in
 * intents. writeToParcel and the Parcel constructor handle the nine fields in the same order, and
 * CREATOR lets Android rebuild instances. Apart from that, the class is plain fields with getters
 * and setters.
 */
package com.pelnotra.mp3player.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of a list. Parcelable, so the lists travel in intents.
 */
public class Song implements Parcelable {

	/**
	 * Field order below is also the parcel order used by both writeToParcel and the Parcel
	 * constructor.
	 */
	private String songName;
	private String songFullPath;
	private int songId;
	private String songAlbumName;
	private String artist;
	private Uri songUri;
	private String songDuration;
	private long albumID;
	private String albumImage;

	public Song() {
	}

	/**
	 * Reads must follow writeToParcel's exact order and types. Adding or moving a field in only
	 * one of the two shifts every later value.
	 */
	protected Song(Parcel in) {
		songName = in.readString();
		songFullPath = in.readString();
		songId = in.readInt();
		songAlbumName = in.readString();
		artist = in.readString();
		// Uri's own class loader is passed so the nested Parcelable can be found when the parcel
		// is read in another component.
		songUri = in.readParcelable(Uri.class.getClassLoader());
		songDuration = in.readString();
		albumID = in.readLong();
		albumImage = in.readString();
	}

	/**
	 * flags is passed on to the Uri so nested writing honours the same options.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(songName);
		dest.writeString(songFullPath);
		dest.writeInt(songId);
		dest.writeString(songAlbumName);
		dest.writeString(artist);
		dest.writeParcelable(songUri, flags);
		dest.writeString(songDuration);
		dest.writeLong(albumID);
		dest.writeString(albumImage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by name to recreate songs from a parcel, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Creator<Song> CREATOR = new Creator<Song>() {
		@Override
		public Song createFromParcel(Parcel in) {
			return new Song(in);
		}

		@Override
		public Song[] newArray(int size) {
			return new Song[size];
		}
	};

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSongFullPath() {
		return songFullPath;
	}

	public void setSongFullPath(String songFullPath) {
		this.songFullPath = songFullPath;
	}

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongAlbumName() {
		return songAlbumName;
	}

	public void setSongAlbumName(String songAlbumName) {
		this.songAlbumName = songAlbumName;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public Uri getSongUri() {
		return songUri;
	}

	public void setSongUri(Uri songUri) {
		this.songUri = songUri;
	}

	public String getSongDuration() {
		return songDuration;
	}

	public void setSongDuration(String songDuration) {
		this.songDuration = songDuration;
	}

	public long getAlbumID() {
		return albumID;
	}

	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}

	public String getAlbumImage() {
		return albumImage;
	}

	public void setAlbumImage(String albumImage) {
		this.albumImage = albumImage;
	}
}
