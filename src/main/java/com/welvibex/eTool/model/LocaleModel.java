/*
 * Plain holder of two strings, both null until set; it has no id and does not extend
 * AbstractModel.
 */
package com.welvibex.eTool.model;

/**
 * An ISO country and language pair a document is published for.
 */
public class LocaleModel {

	private String country;
	private String language;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
