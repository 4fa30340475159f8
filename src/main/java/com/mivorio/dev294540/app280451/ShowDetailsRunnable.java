/*
 * Fills the details fields from the item alone, with album, year, duration and stats cleared. It
 * shows dialog 2 after removing dialog 3 and clearing the info task.
 */
package com.mivorio.dev294540.app280451;

final class ShowDetailsRunnable implements Runnable
{
    final Audio30822 activity;
    final AudioItem item;
    
    ShowDetailsRunnable(final Audio30822 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows title and description only. Unlike the metadata and stats callbacks, hideProgress runs
     * before the fields are filled.
     */
    public final void run()
    {
        activity.removeDialog(3);
        Audio30822.clearInfoTask(activity);

        Audio30822.hideProgress(activity);

        activity.detailsTitle = item.getTitle();

        activity.detailsAlbum = "";
        activity.detailsYear = "";
        activity.detailsDuration = "";

        activity.detailsStats = "";

        activity.detailsDescription = item.getDescription();

        Audio30822.refreshDetails(activity);
        activity.detailsShowing = true;

        activity.showDialog(2);
    }

}
