/*
 * An immutable track value, passed between screens and services as a Parcelable. The URI decides
 * where the track comes from. A path or file: URI is local, an http or https URI is remote, and
 * only a remote track that is not a live stream counts as downloadable. Two items are the same
 * track when their URI and track type match, whatever their texts.
 */
package com.mivorio.dev520144.app490533;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: its media URI (also its key in the download cache) and its texts. */
public class AudioItem implements Parcelable {
    /**
     * A shared placeholder, so callers asking for a missing track get an object instead of null.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", 0, AudioEntry.AUDIO_FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String date;
    private final int duration;
    private final AudioEntry trackType;

    public AudioItem(String uri, String title, String description, String artist, String album, String date, int duration,
            AudioEntry trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.date = date;
        this.duration = duration;
        this.trackType = trackType;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** The date as the feed or tag gives it; DateParser reads it. */
    public String getDate() {
        return date;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public AudioEntry getTrackType() {
        return trackType;
    }

    public boolean isLiveStream() {
        return trackType.isLiveStream();
    }

    public boolean isAsset() {
        return trackType == AudioEntry.ASSET;
    }

    public boolean isLocalFile() {
        return uri.startsWith("/") || uri.startsWith("file:");
    }

    public boolean isRemote() {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    /** A remote file that the cache can download; a live stream has no end to download. */
    public boolean isDownloadable() {
        return isRemote() && !isLiveStream();
    }

    /**
     * Title, description, artist, album, date and duration play no part; a null other gives false.
     */
    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri) && trackType == other.trackType;
    }

    /**
     * Two nulls count as the same. One null against an item does not, on either side: a null a
     * fails the second test, and a null b makes isSameAs false.
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in constructor order, with the type written as its enum name; createFromParcel
     * must read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(date);
        dest.writeInt(duration);
        dest.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads match the write order.
            // valueOf throws IllegalArgumentException for a name that is not a constant.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt(), AudioEntry.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
