/*
 * Holds the six tags of an audio file as immutable strings, with one shared instance for when
 * nothing is known. TrackMetadataBuilder creates instances, and the track-info callbacks read
 * artist, album and year from them.
 */
package com.mivorio.dev520144.app490533;

/** The tags of an audio file; a missing tag is an empty string. */
public final class TrackMetadata2 {
    private static final TrackMetadata2 EMPTY = new TrackMetadata2("", "", "", "", "", "");

    /**
     * title, duration and genre have no getters, so only code in this package reads them.
     */
    final String title;
    private final String artist;
    private final String album;
    private final String year;
    final String duration;
    final String genre;

    TrackMetadata2(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * Returns the same object on every call.
     */
    public static TrackMetadata2 empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
