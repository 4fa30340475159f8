/*
 * Handles tags loaded for one item. It drops dialog 3 and the finished info task, fills the
 * activity's details fields from the item and the metadata, and then shows dialog 2.
 */
package com.mivorio.dev294540.app280451;

final class MetadataCallback implements TrackMetadataListener
{
    final Audio30822 activity;
    final AudioItem item;
    
    MetadataCallback(final Audio30822 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(final TrackMetadata metadata)
    {
        activity.removeDialog(3);
        Audio30822.clearInfoTask(activity);

        activity.detailsTitle = item.getTitle();

        // A null result still shows the dialog, with album, year and duration left empty.
        if (metadata != null)
        {
            activity.detailsAlbum = metadata.getAlbum();
            activity.detailsYear = metadata.getYear();
            activity.detailsDuration = metadata.getDuration();
        }
        else
        {
            activity.detailsAlbum = "";
            activity.detailsYear = "";
            activity.detailsDuration = "";
        }

        // detailsStats is shared with the stream-stats path, so text from an earlier lookup is
        // cleared here.
        activity.detailsStats = "";

        activity.detailsDescription = item.getDescription();

        Audio30822.refreshDetails(activity);
        activity.detailsShowing = true;

        Audio30822.hideProgress(activity);

        activity.showDialog(2);
    }

}
