/*
 * Callback interface delivering an FaqModel paired with an HTML string on success.
 */
package com.welvibex.eTool.ui;

import com.welvibex.eTool.model.FaqModel;

public interface HTMLDownloaderResult {
	public void onResultSuccess(FaqModel result, String html);
}
