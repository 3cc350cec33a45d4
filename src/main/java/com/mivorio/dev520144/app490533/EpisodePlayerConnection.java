/*
 * Binds Podcast13538_Episode to the audio playback service and brings the two playlists together.
 * With a local playlist it gives that playlist to a service whose own is unset or empty, adopts
 * the service's instance when they match, or replaces the service's playlist only when it is not
 * preparing, playing or paused. It then rebuilds the menu and stops the progress timer when the
 * shown track is the paused current item. Without a local playlist it takes over a non-empty
 * service playlist in mode 2 whose owner matches this class and plays its current index.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection {
    final Podcast13538_Episode episode;

    EpisodePlayerConnection(Podcast13538_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.refreshProgress();
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                } else if (episode.playlist.isSamePlaylist(servicePlaylist)) {
                    // Adopting the service's own instance makes the episode and the service share
                    // one playlist object, so index and state changes made through either are seen
                    // by both.
                    episode.playlist = servicePlaylist;
                } else {
                    PlaybackState state = servicePlaylist.getState();
                    // A playlist that is preparing, playing or paused is left in the service, so
                    // running playback is not replaced.
                    if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refresh();
                    }
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // Compares the reconciled playlist's current index with currentTrack; the
                    // timer stops only for a paused service whose current item is the same as the
                    // playlist's.
                    if (episode.playlist.getCurrentIndex() == episode.currentTrack) {
                        if (episode.audioService.getState() == PlaybackState.Paused) {
                            AudioItem serviceItem = episode.playlist.getCurrentItem();
                            if (serviceItem != null) {
                                AudioItem currentItem = episode.audioService.getCurrentItem();
                                if (serviceItem.isSameAs(currentItem)) {
                                    episode.stopProgressTimer();
                                }
                            }
                        }
                    }
                }
            } else {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    if (episode.audioService.getMode() == 2) {
                        String localClass = episode.getClass().getName();
                        String trackClass = servicePlaylist.getOwnerClassName();
                        String groupClass = servicePlaylist.getOwnerName();
                        // Ownership holds on an exact class-name match or when the class name
                        // contains the owner name; a playlist matching neither is left alone.
                        if (localClass.equals(trackClass) || localClass.contains(groupClass)) {
                            episode.playlist = servicePlaylist;
                            episode.playTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
