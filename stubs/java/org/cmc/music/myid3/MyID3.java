// Stands in for MyID3 (not on Maven Central): reads and writes the file's ID3 tags through mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MyID3 {

    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3 = open(file);
        ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
        MusicMetadata meta = new MusicMetadata(file.getName());
        if (tag != null) {
            meta.setSongTitle(tag.getTitle());
            meta.setArtist(tag.getArtist());
            meta.setAlbum(tag.getAlbum());
            meta.setGenre(tag.getGenreDescription());
        }
        return new MusicMetadataSet(meta);
    }

    /**
     * Writes the values as an ID3v2.4 tag (which takes any genre text), keeping the old tag's
     * year, track, comment and picture; saves to a temporary file, then replaces the original.
     */
    public void update(File file, MusicMetadataSet set, MusicMetadata values)
            throws UnsupportedEncodingException, ID3WriteException, IOException {
        Mp3File mp3 = open(file);
        ID3v2 old = mp3.getId3v2Tag();
        ID3v2 tag = new ID3v24Tag();
        if (old != null) {
            tag.setYear(old.getYear());
            tag.setTrack(old.getTrack());
            tag.setComment(old.getComment());
            if (old.getAlbumImage() != null)
                tag.setAlbumImage(old.getAlbumImage(), old.getAlbumImageMimeType());
        }
        tag.setTitle(values.getSongTitle());
        tag.setArtist(values.getArtist());
        tag.setAlbum(values.getAlbum());
        tag.setGenreDescription(values.getGenre());
        mp3.setId3v2Tag(tag);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            mp3.save(tmp.getPath());
        } catch (NotSupportedException e) {
            throw new ID3WriteException(e.getMessage());
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static Mp3File open(File file) throws IOException {
        try {
            return new Mp3File(file);
        } catch (UnsupportedTagException | InvalidDataException e) {
            throw new IOException(e);
        }
    }
}
