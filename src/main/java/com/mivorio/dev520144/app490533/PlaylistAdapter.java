/*
 * Feeds a ListView: the count comes from the playlist, and getView fills one row per position,
 * reusing recycled rows. Swapping the playlist or the cache through the setters calls
 * notifyDataSetChanged, so the list redraws and reads the current index and cache statuses again.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of a podcast list: one per playlist item, in the podcast's row layout, with the title
 * (bold for the current item), the date and the item's status in the download cache.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final int rowLayout;
    private Playlist playlist;
    private PlaylistListener cache;

    public PlaylistAdapter(Context context, Playlist playlist, AudioCacheService cache, int rowLayout) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.cache = cache;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The cache whose statuses the rows show; null while it is not bound. */
    public void setCacheService(PlaylistListener cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when another playlist is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must come from the same rowLayout, since its TextViews are looked up by
        // id.
        final View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        final AudioItem item = getItem(position);

        final TextView title = (TextView) row.findViewById(R.id.title_text);
        title.setText(item.getTitle());
        // Set on every bind, so a recycled row that was bold goes back to normal.
        title.setTypeface(position == playlist.getCurrentIndex() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // When DateParser returns null the raw date text is shown unchanged; otherwise only the
        // date is shown, abbreviated.
        final Date date = DateParser.parse(item.getDate());
        ((TextView) row.findViewById(R.id.date_text)).setText(date != null
                ? DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)
                : item.getDate());

        ((TextView) row.findViewById(R.id.status_text)).setText(cache != null ? cache.getStatus(item.getUri()).getLabel(context) : "");
        return row;
    }
}
