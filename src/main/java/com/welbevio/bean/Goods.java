/*
 * Serializable holder for one product: id, name, prices kept as strings, image list, short
 * description, first-level Comment list, and sales, order and payment counters and flags. Writing
 * a Goods also writes its Comment list, so the Comment class must itself be serializable or the
 * write throws NotSerializableException. Apart from the defaults set on a few fields, getters and
 * setters store and return values unchanged.
 */
package com.welbevio.bean;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable{
    /**
	 * 当我们在进行对象的传输的时候，经常有时候传送的数据不仅仅是简单的一维数组或其他什么，往往有的时候是某种自定义的类（或者说是结构体），
	 * 然而在类对象的传递过程中，必须有一个约定的规则才能让接受方正确的识别到，于是就要求类必须实现Serializable接口；为了确保发送方
	 * 和接收方识别到的是同一个类对象，就必须得有一个统一的序列化标准
	 */
	private static final long serialVersionUID = 1L;
	private  int productId;                     //商品唯一ID
	private  String goods_name;                 //商品名称，菜名
	/**
	 * Defaults to "0", so reading the price of a product whose price was never set gives "0"
	 * rather than null; callers must parse the string to get a number.
	 */
	private  String goods_price="0";               //商品价格
	private  String goods_old_price;            //原商品价格(打折)
	private  List<String> goods_images;          //商品图片
	private  String goods_abstract;	            //商品精华描述
	private  List<Comment> goods_comments;                  //商品评论,一级评论
	private  String goods_buy_persons;
	private  String zoomOut;
	private  String telephone;
	private  int isDiscount;                   //是否打折(1打折0不打折)
	/**
	 * sellcount and order_num start at 0 instead of being left unset.
	 */
	private int sellcount=0;//商品销售数量
	/**
	 * ispayment1, ispayment2 and paymentTypes have package access, unlike the other fields, so
	 * classes in the same package can reach them without the accessors.
	 */
	int ispayment1;//在线支付是否可以
	int ispayment2;//货到付款是否可以
	private int comments_count;			 //评论数
	private int order_num=0;
	int[] paymentTypes;//商铺支持的在线支付方式(0:不支持 1:支持)
	
	public int[] getPaymentTypes() {
		// Returns the stored array itself, so a caller that changes its entries changes this
		// product.
		return paymentTypes;
	}

	public void setPaymentTypes(int[] paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	public int getOrder_num() {
		return order_num;
	}

	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public int getIspayment1() {
		return ispayment1;
	}

	public void setIspayment1(int ispayment1) {
		this.ispayment1 = ispayment1;
	}

	public int getIspayment2() {
		return ispayment2;
	}

	public void setIspayment2(int ispayment2) {
		this.ispayment2 = ispayment2;
	}

	public int getSellcount() {
		return sellcount;
	}

	public void setSellcount(int sellcount) {
		this.sellcount = sellcount;
	}

	public int getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(int isDiscount) {
		this.isDiscount = isDiscount;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getGoods_buy_persons() {
		return goods_buy_persons;
	}

	public void setGoods_buy_persons(String goods_buy_persons) {
		this.goods_buy_persons = goods_buy_persons;
	}

	public String getZoomOut() {
		return zoomOut;
	}

	public void setZoomOut(String zoomOut) {
		this.zoomOut = zoomOut;
	}
	
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_old_price() {
		return goods_old_price;
	}
	public void setGoods_old_price(String goods_old_price) {
		this.goods_old_price = goods_old_price;
	}
	public List<String> getGoods_images() {
		return goods_images;
	}
	public void setGoods_images(List<String> goods_images) {
		this.goods_images = goods_images;
	}
	public String getGoods_abstract() {
		return goods_abstract;
	}
	public void setGoods_abstract(String goods_abstract) {
		this.goods_abstract = goods_abstract;
	}
	public List<Comment> getGoods_comments() {
		// Returns the stored list itself, not a copy.
		return goods_comments;
	}
	public void setGoods_comments(List<Comment> goods_comments) {
		this.goods_comments = goods_comments;
	}
	
}
