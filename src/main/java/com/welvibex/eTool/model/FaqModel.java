/*
 * Holds one FAQ entry as plain mutable state for list and detail screens. The id passed to
 * AbstractModel is always null, so the id carries no identity for FAQs; FaqModelComparator orders
 * them by title instead.
 */
package com.welvibex.eTool.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A FAQ entry: the search fields (title, excerpt, url, date), the detail (question, answer, HTML)
 * and the local PDF attachments. Text fields stay null until set; it starts with no attachments
 * and not selected.
 */
public class FaqModel extends AbstractModel {

	private String title;
	private String excerpt;
	private String url;
	private String faqDate;
	private String faqHTML;
	private String question;
	private String answer;
	/**
	 * Attachment entries as strings; the getter returns the live list and the setter replaces it
	 * without copying.
	 */
	private List<String> attachments;
	/**
	 * A display flag only; nothing in this class keeps at most one FAQ selected.
	 */
	private boolean isCurrentlySelected;

	public FaqModel() {
		super(null, ModelType.FAQ);
		this.attachments = new ArrayList<String>();
		this.isCurrentlySelected = false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getFaqDate() {
		return faqDate;
	}

	public void setFaqDate(String faqDate) {
		this.faqDate = faqDate;
	}

	public String getFaqHTML() {
		return faqHTML;
	}

	public void setFaqHTML(String faqHTML) {
		this.faqHTML = faqHTML;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	public boolean isCurrentlySelected() {
		return isCurrentlySelected;
	}

	public void setCurrentlySelected(boolean isCurrentlySelected) {
		this.isCurrentlySelected = isCurrentlySelected;
	}
}
