/*
 * Draws the default product bitmap while holding a weak reference to the task filling its view, so
 * ImageDownloader can find the task through the view's drawable. The resources come from the
 * application context when the class loads, so that context must exist before the class is first
 * used.
 */
package com.welvibex.eTool.webservices;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;

import java.lang.ref.WeakReference;

/**
 * Placeholder picture an ImageView shows while its picture downloads. It keeps the download task,
 * so a later request for the same view finds it (ImageDownloader.getSoapBitmapDownloaderTask).
 */
public class DownloadedDrawable extends BitmapDrawable {

	private static final Resources resources = EToolApplication.getContext().getResources();

	/**
	 * Shown until a picture arrives, and given by a download that failed.
	 */
	public static final BitmapDrawable defaultImage = new BitmapDrawable(resources,
			BitmapFactory.decodeResource(resources, R.drawable.empty_product_image));

	private final WeakReference<SoapBitmapDownloaderTask> taskReference;

	public DownloadedDrawable(SoapBitmapDownloaderTask task) {
		super(resources, defaultImage.getBitmap());
		// Weak, so this drawable does not keep a task alive; once the task is collected, the
		// getter returns null.
		taskReference = new WeakReference<SoapBitmapDownloaderTask>(task);
	}

	public SoapBitmapDownloaderTask getSoapBitmapDownloaderTask() {
		return taskReference.get();
	}
}
