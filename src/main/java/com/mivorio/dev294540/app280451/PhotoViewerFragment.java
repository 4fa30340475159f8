/*
 * Builds one viewer page from the values stored in its argument bundle. It fills in the title and
 * caption and asks the image loader for the photo. A drawable the loader already holds is shown at
 * once; otherwise the loader calls onImageLoaded later. The caption panel's open state is written
 * back to the arguments, so a view created again restores it.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One viewer page: the photo, and its title and caption on a sliding panel.
 */
public class PhotoViewerFragment extends Fragment implements ImageCallback {
	private ImageLoader imageLoader;
	private ImageViewTouch photo;
	private SlidingPanel captionPanel;

	public static PhotoViewerFragment newInstance(String imagePath, String title, String caption,
			boolean captionVisible, ImageLoader imageLoader) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString("imagePath", imagePath);
		args.putString("title", title);
		args.putString("caption", caption);
		args.putBoolean("captionVisible", captionVisible);
		fragment.setArguments(args);
		// The loader is kept in a plain field, not in the bundle, so a fragment the system
		// recreates has none until onCreateView creates one.
		fragment.imageLoader = imageLoader;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_page, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
		captionPanel = (SlidingPanel) view.findViewById(R.id.captionPanel);
		captionPanel.setOpen(args.getBoolean("captionVisible"), false);
		photo = (ImageViewTouch) view.findViewById(R.id.photo);
		// Registering the photo sends its long press to the activity's context menu.
		getActivity().registerForContextMenu(photo);
		if (imageLoader == null) {
			imageLoader = ImageLoader.create(getActivity());
		}
		BitmapDrawable drawable = imageLoader.loadDrawable(args.getString("imagePath"), this);
		if (drawable != null) {
			onImageLoaded(drawable);
		}
		return view;
	}

	@Override
	public void onImageLoaded(BitmapDrawable drawable) {
		// photo stays null until onCreateView has run, and a result that arrives before then is
		// dropped.
		if (photo != null) {
			// Rotation 0 with reset true means each new image starts fitted to the view at scale
			// 1.
			photo.setImageBitmapReset(drawable.getBitmap(), 0, true);
		}
	}

	public void setCaptionVisible(boolean visible, boolean animate) {
		// The arguments outlive this view, so the next onCreateView opens the panel the same way.
		getArguments().putBoolean("captionVisible", visible);
		if (captionPanel != null) {
			captionPanel.setOpen(visible, animate);
		}
	}
}
