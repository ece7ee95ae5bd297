/*
 * Holds one shop review: shop and member ids, the review text, an overall score, three further
 * float ratings and a products string. Each field has a plain getter and setter with no
 * validation.
 */
package com.welbevio.bean;

public class CommentGoodsBean{
	/**
	 * Numeric fields stay 0 and strings stay null until they are set.
	 */
	private int shopId;
	private String context;//评论内容
	private float score;//商家总体评分
	/**
	 * Despite the Id suffix, this field and the next two hold float ratings, just as score does.
	 */
	private float tasteId;//口味
	private float attitudeId;//态度
	private float environmentId;//环境
	private String products;//商铺中的商品评论
	private int memberId;//用户id
	public int getShopId() {
		return shopId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public float getTasteId() {
		return tasteId;
	}
	public void setTasteId(float tasteId) {
		this.tasteId = tasteId;
	}
	public float getAttitudeId() {
		return attitudeId;
	}
	public void setAttitudeId(float attitudeId) {
		this.attitudeId = attitudeId;
	}
	public float getEnvironmentId() {
		return environmentId;
	}
	public void setEnvironmentId(float environmentId) {
		this.environmentId = environmentId;
	}
	public String getProducts() {
		return products;
	}
	public void setProducts(String products) {
		this.products = products;
	}
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	
}
