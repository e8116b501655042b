package com.calriro.customview.sharesdk;

/**
 * Share payload of one joke: built by JokeListViewHolder, read by CustomPopFragment.initShareParams.
 */
public class ShareModel {

	private String title;
	private String text;
	private String url;
	private String imageUrl;
	private String bigImageUrl;
	/**
	 * 1 changes the SMS/copy text (CustomPopFragment).
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
