/*
 * Holds one catalogue document as plain mutable state: text fields describing the document and its
 * file, a download status with progress, a favourite flag, and two lists for doc types and
 * locales. The constructor tags the id as a DOCUMENT through AbstractModel and creates both lists.
 * Because of that, getDocTypes and getLocales never return null unless setDocTypes is given null.
 * DocumentDownloader changes the status and downloaded date on this object before handing it on
 * for saving, so a reader sees the state last set whether or not the save has finished.
 */
package com.welvibex.eTool.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A document of the catalogue. It starts not downloaded, not favourite, with no progress, no doc
 * types and no locales; the text fields stay null until set.
 */
public class DocumentModel extends AbstractModel {

	/**
	 * Stored in DOCUMENTS.DOWNLOAD_STATE by ordinal: keep NOT_DOWNLOADED first, as 0 means neither
	 * downloaded nor downloading.
	 */
	public enum DownloadState {
		NOT_DOWNLOADED, DOWNLOAD_PENDING, DOWNLOADING, DOWNLOADED
	}

	private String title;
	private String reference;
	private String bannerURL;
	private String documentDate;
	private String fileId;
	private String fileName;
	private String fileExtension;
	/**
	 * Kept as text, not a number, so it is shown or stored just as given.
	 */
	private String fileSize;
	private String pictureId;
	private String lastOpennedDate;
	private String downloadedDate;
	/**
	 * Starts at 0; the setter accepts any value and enforces no range.
	 */
	private float progress;
	private boolean isFavorite;
	private DownloadState status;
	private List<DocTypeModel> docTypes;
	private List<LocaleModel> locales;

	public DocumentModel(String id) {
		super(id, ModelType.DOCUMENT);
		this.progress = 0;
		this.isFavorite = false;
		this.status = DownloadState.NOT_DOWNLOADED;
		this.docTypes = new ArrayList<DocTypeModel>();
		this.locales = new ArrayList<LocaleModel>();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getBannerURL() {
		return bannerURL;
	}

	public void setBannerURL(String bannerURL) {
		this.bannerURL = bannerURL;
	}

	public String getDocumentDate() {
		return documentDate;
	}

	public void setDocumentDate(String documentDate) {
		this.documentDate = documentDate;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getLastOpennedDate() {
		return lastOpennedDate;
	}

	public void setLastOpennedDate(String lastOpennedDate) {
		this.lastOpennedDate = lastOpennedDate;
	}

	public String getDownloadedDate() {
		return downloadedDate;
	}

	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public DownloadState getStatus() {
		return status;
	}

	public void setStatus(DownloadState status) {
		this.status = status;
	}

	public List<DocTypeModel> getDocTypes() {
		return docTypes;
	}

	public void setDocTypes(List<DocTypeModel> docTypes) {
		// Stores the given list itself rather than copying it, so later changes made through the
		// caller's list show here too.
		this.docTypes = docTypes;
	}

	public List<LocaleModel> getLocales() {
		// Returns the live list; addLocale appends to it, keeping duplicates and the order of
		// addition.
		return locales;
	}

	public void addLocale(LocaleModel locale) {
		locales.add(locale);
	}
}
