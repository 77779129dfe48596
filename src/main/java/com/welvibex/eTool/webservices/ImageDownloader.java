/*
 * download first settles any task already tied to the view. It then shows the default picture, the
 * stored file, or a placeholder while a new fetch runs on the thread pool. The placeholder
 * drawable is what ties a task to its view, and getSoapBitmapDownloaderTask reads it back.
 */
package com.welvibex.eTool.webservices;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.util.Logger;

import java.io.File;

/**
 * Shows a picture of the backend in an ImageView. A picture is fetched once, through
 * SoapBitmapDownloaderTask, which keeps it in files/images/; later requests read that file. A view
 * asked for another picture cancels its older task, whose result is then dropped.
 */
public class ImageDownloader {

	private final String LOG_TAG = getClass().getSimpleName();

	public void download(String pictureId, ImageView imageView) {
		SoapBitmapDownloaderTask task = getSoapBitmapDownloaderTask(imageView);
		if (task != null) {
			// The same picture is already on its way for this view, so the running task is kept.
			if (task.isDownloading(pictureId)) {
				return;
			}
			task.cancel(true);
		}
		// A missing id shows the default picture, after any older task has been cancelled.
		if (pictureId == null || pictureId.isEmpty()) {
			imageView.setImageDrawable(DownloadedDrawable.defaultImage);
			return;
		}
		// The folder and name SoapBitmapDownloaderTask stores a fetched picture under
		File imageFile = new File(new File(EToolApplication.getContext().getFilesDir(), "/images/"),
				pictureId + SoapBitmapDownloaderTask.imageExtension);
		if (imageFile.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
		} else {
			Logger.d(LOG_TAG, "download() - fetching picture " + pictureId);
			task = new SoapBitmapDownloaderTask(imageView);
			// The placeholder is set before the task runs, so a later call for this view finds the
			// task.
			imageView.setImageDrawable(new DownloadedDrawable(task));
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pictureId);
		}
	}

	/**
	 * @return the task fetching the picture of this view, or null when there is none
	 */
	public static SoapBitmapDownloaderTask getSoapBitmapDownloaderTask(ImageView imageView) {
		// A null view, or any drawable other than a placeholder, gives null.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				return ((DownloadedDrawable) drawable).getSoapBitmapDownloaderTask();
			}
		}
		return null;
	}
}
