/*
 * Collects up to six tag strings through chained setters, each returning this builder, and build
 * turns them into an immutable TrackMetadata2, with any tag never set or set to null becoming an
 * empty string.
 */
package com.mivorio.dev520144.app490533;

/** Collects the tags MediaMetadataRetriever reads (null when a tag is missing) into a TrackMetadata2. */
public final class TrackMetadataBuilder {
    /**
     * Each field stays null until its setter runs; build handles that case.
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public TrackMetadata2 build() {
        // The arguments must follow the constructor's order: title, artist, album, year, duration,
        // genre. All are strings, so a swap would compile and misplace tags.
        return new TrackMetadata2(orEmpty(title), orEmpty(artist), orEmpty(album), orEmpty(year), orEmpty(duration),
                orEmpty(genre));
    }

    private static String orEmpty(String tag) {
        // For example, a builder given only setTitle("X") builds title X and five empty tags.
        return tag != null ? tag : "";
    }
}
