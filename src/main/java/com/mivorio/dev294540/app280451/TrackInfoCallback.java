/*
 * Builds the details dialog for a stream from listener statistics. With stats, the title gains the
 * current stream title and a multi-line stats text is composed. Without stats, the item's own
 * title is used and the stats text is empty. Album, year and duration are always cleared before
 * the dialog is refreshed and shown.
 */
package com.mivorio.dev294540.app280451;

final class TrackInfoCallback implements StatsListener
{
    final Audio30822 activity;
    final AudioItem item;
    
    TrackInfoCallback(final Audio30822 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    public final void onStatsLoaded(final ListenerStats stats)
    {
        final String lineBreak;

        activity.removeDialog(3);
        Audio30822.clearInfoTask(activity);

        // The reference comparison treats the object returned by ListenerStats.empty() as no data.
        if ((stats != null) && (stats != ListenerStats.empty()))
        {
            lineBreak = System.getProperty("line.separator");

            if (stats.getStreamTitle().length() > 0)
            {
                activity.detailsTitle = item.getTitle() + lineBreak
                    + lineBreak + stats.getStreamTitle();
            }
            else
            {
                activity.detailsTitle = item.getTitle();
            }

            // Example: status 1 with 5 current, 3 unique, 9 peak, 100 max and bitrate 128 gives
            // "Status: online", "Current Listeners: 5 (3 unique)", "Peak Listeners: 9", "Max
            // Listeners: 100" and "Bitrate: 128". Any nonzero status reads as online.
            activity.detailsStats = (stats.getStatus() != 0 ? "Status: online" : "Status: offline")
                + lineBreak + "Current Listeners: "
                + stats.getCurrentListeners() + " (" + stats.getUniqueListeners() + " unique)"
                + lineBreak + "Peak Listeners: " + stats.getPeakListeners() + lineBreak + "Max Listeners: "
                + stats.getMaxListeners()
                + lineBreak + "Bitrate: " + stats.getBitrate();
        }
        else
        {
            activity.detailsTitle = item.getTitle();
            activity.detailsStats = "";
        }

        activity.detailsAlbum = "";
        activity.detailsYear = "";
        activity.detailsDuration = "";

        activity.detailsDescription = item.getDescription();

        Audio30822.refreshDetails(activity);
        activity.detailsShowing = true;

        Audio30822.hideProgress(activity);

        activity.showDialog(2);
    }
}
