// Stands in for MyID3's MusicMetadata (MyID3 is not on Maven Central): the tag values read or to write.
package org.cmc.music.metadata;

public class MusicMetadata {

    private String album;
    private String artist;
    private String songTitle;
    private String genre;

    public MusicMetadata(String name) {
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
