/*
 * A plain holder for four share strings: title, text, image URL and link. It does not implement
 * Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package net.lorbetro.h5box.model;

/**
 * Share payload for ShareMenu: the title, the text, the image URL and the link.
 */
public class Contact {
	private String title;
	private String content;
	private String imageUrl;
	/**
	 * Stored unchecked; any validation is up to the caller.
	 */
	private String targetUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

}
