package com.mivorio.dev520144.app490533;

/**
 * Shows the track info dialog of podcast 13530 with only the item's own title and description,
 * when its bundled file could not be read.
 */
final class AssetErrorRunnable2 implements Runnable {
    final Podcast13530 podcast;
    final AudioItem item;

    AssetErrorRunnable2(Podcast13530 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        // Passing no metadata leaves only the item's title and description.
        Podcast13530.applyTrackInfo(podcast, item, null);
        // Set before showDialog so dialog 2 opens with this reduced info.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
