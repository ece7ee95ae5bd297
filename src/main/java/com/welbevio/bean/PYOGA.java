/*
 * Plain data holder for one shared post: author name and URL, message text, date, comment and
 * share counts, an address string, two int flags or ids, image URLs and a list of Comment objects.
 * Each field has a getter and setter pair that reads or assigns the field directly, with no checks
 * or copying.
 */
package com.welbevio.bean;

import java.util.List;

/**
 * 晒一晒
 */
public class PYOGA {

	private String baskId;
	private String personName;
	private String personUrl;
	private String message;
	private String date;
	/**
	 * Counts are held as strings rather than numbers, so callers must parse them before doing any
	 * arithmetic, and a non-numeric value is stored without complaint.
	 */
	private String commentCount;
	private String shareTimes;
	private String adress;
	/**
	 * baskFlag and beShareId are primitives, so a field never set reads as 0, not null.
	 */
	private int baskFlag;
	private int beShareId;
	private String beShareName;
	/**
	 * Both lists stay null until a setter runs; the getters hand back the stored reference itself,
	 * so a caller that changes the returned list changes this object too.
	 */
	private List<String> listImages;
	private List<Comment> listComment;

	public String getBaskId() {
		return baskId;
	}

	public void setBaskId(String baskId) {
		this.baskId = baskId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonUrl() {
		return personUrl;
	}

	public void setPersonUrl(String personUrl) {
		this.personUrl = personUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getShareTimes() {
		return shareTimes;
	}

	public void setShareTimes(String shareTimes) {
		this.shareTimes = shareTimes;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public int getBaskFlag() {
		return baskFlag;
	}

	public void setBaskFlag(int baskFlag) {
		this.baskFlag = baskFlag;
	}

	public int getBeShareId() {
		return beShareId;
	}

	public void setBeShareId(int beShareId) {
		this.beShareId = beShareId;
	}

	public String getBeShareName() {
		return beShareName;
	}

	public void setBeShareName(String beShareName) {
		this.beShareName = beShareName;
	}

	public List<String> getListImages() {
		return listImages;
	}

	public void setListImages(List<String> listImages) {
		this.listImages = listImages;
	}

	public List<Comment> getListComment() {
		return listComment;
	}

	public void setListComment(List<Comment> listComment) {
		this.listComment = listComment;
	}

}
