/*
 * Runnable that updates the episode screen's seek bar and time while the service is playing or
 * paused on this screen's track. It reposts episode.progressUpdater every 1000 ms only while
 * playing.
 */
package com.mivorio.dev520144.app490533;

final class ProgressUpdateRunnable3 implements Runnable
{
    final Podcast13513_Episode episode;

    ProgressUpdateRunnable3(final Podcast13513_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null) {
            if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
                boolean isCurrentTrack = false;
                // isCurrentTrack is true only when the service holds this playlist and is at
                // episode.currentTrack.
                checkTrack: {
                    if (this.episode.playlist != null) {
                        isCurrentTrack = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                        if (isCurrentTrack && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
                            break checkTrack;
                        }
                    }
                    isCurrentTrack = false;
                }
                if (isCurrentTrack) {
                    final int position = this.episode.audioService.getPosition();
                    // Zero or negative positions show as 0 and 0:00.
                    if (position > 0) {
                        this.episode.seekBar.setProgress(position);
                        this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                    else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTime("0:00");
                    }
                }
                // When paused the runnable updates once and is not reposted.
                if (this.episode.audioService.isPlaying()) {
                    this.episode.seekBar.postDelayed((Runnable)this.episode.progressUpdater, (long)1000);
                }
            }
        }
    }
}
