/*
 * Provides a share action for an ActionBarSherlock action bar, backed by an ActivityChooserModel
 * looked up by context and history file name. Every method fetches that model again through
 * ActivityChooserModel.get(context, historyFileName), so a call to setHistoryFileName redirects
 * all later reads, intents and recorded choices to the new history. onCreateActionView builds the
 * inline chooser view bound to the model, and onPrepareSubMenu fills the overflow menu from the
 * same model. recordShare adds a chosen intent to the model's history.
 */
package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

public class ShareActionProvider extends ActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    private int maxVisibleItems = 4; // how many items to show before the "see all" submenu

    /**
     * A single listener instance is attached to every menu item built in onPrepareSubMenu, both
     * direct entries and "See all" entries.
     */
    private final ShareItemClickListener itemClickListener = new ShareItemClickListener(this, (byte) 0);
    // The share history file name
    String historyFileName = "share_history.xml";
    private HistoryListener historyListener;
    HistoryObserver historyObserver;

    // The context used to create our delegate views
    final Context context;

    public final void recordShare(Intent intent) {
        final ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
        dataModel.recordChoice(intent);
    }

    public final void setHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
        // The history listener is only attached once an observer is set; it is created on the
        // first such call and then reused for each later file name.
        if (historyObserver != null) {
            if (historyListener == null) {
                historyListener = new HistoryChangeListener(this, (byte) 0);
            }
            // The model is fetched with the new file name, so the listener follows the current
            // history file.
            final ActivityChooserModel dataModel = ActivityChooserModel.get(context, this.historyFileName);
            dataModel.setHistoryListener(historyListener);
        }
    }

    /**
     * The intent shared by the chosen activity; null leaves nothing to share.
     */
    public final void setShareIntent(Intent shareIntent) {
        ActivityChooserModel.get(context, historyFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        final ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
        final ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityChooserModel(dataModel);

        // dress the expand button with the theme's share drawable
        TypedValue out = new TypedValue();
        // With resolveRefs true, the resource id of the theme's share drawable ends up in
        // out.resourceId, which is used on the next line.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, out, true);

        Drawable d = context.getResources().getDrawable(out.resourceId);

        view.setExpandActivityOverflowButtonDrawable(d);
        view.setProvider(this);
        view.setDefaultActionButtonContentDescription();
        view.setExpandActivityOverflowButtonContentDescription();
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {

        // This may run each time the menu is shown, so old entries are removed first to avoid
        // duplicates.
        subMenu.clear();

        final ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
        final PackageManager packageManager = context.getPackageManager();

        // The loop below stops at whichever is smaller, maxVisibleItems or count; with 6
        // activities and a limit of 4, indices 0 to 3 are shown, and with 0 activities nothing is
        // added.
        final int count = dataModel.getActivityCount();
        // show at most maxVisibleItems entries directly in the menu
        for(int i = 0, uncategorized = count;
            i < maxVisibleItems && uncategorized > 0; i++, uncategorized--) {

            final ResolveInfo shareItem = dataModel.getActivity(i);

            // Item id and order both equal the model index, so menu order follows the model's
            // order.
            subMenu.add(0, i, i, shareItem.loadLabel(packageManager))
                    .setIcon(shareItem.loadIcon(packageManager))
                    .setOnMenuItemClickListener(itemClickListener);
        }


        // With 6 activities and a limit of 4, this adds a "See all" submenu holding all six; with
        // 3 or 4 activities, no submenu is added.
        if (maxVisibleItems < count) {
            // more entries than fit: add all of them to a "See all" submenu
            final int allSubmenuId = maxVisibleItems;
            final int allSubmenuOrder = maxVisibleItems;

            SubMenu allSubMenu = subMenu.addSubMenu(0, allSubmenuId, allSubmenuOrder,
                    context.getString(R.string.abs__activity_chooser_view_see_all));

            for(int i = 0; i < count; i++) {
                final ResolveInfo shareItem = dataModel.getActivity(i);
                allSubMenu.add(0, i, i, shareItem.loadLabel(packageManager))
                        .setIcon(shareItem.loadIcon(packageManager))
                        .setOnMenuItemClickListener(itemClickListener);
            }
        }
    }

}
