// Stands in for MyID3's ID3WriteException (MyID3 is not on Maven Central): a tag could not be written.
package org.cmc.music.common;

public class ID3WriteException extends Exception {

    public ID3WriteException(String message) {
        super(message);
    }
}
