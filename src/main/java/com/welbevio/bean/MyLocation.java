package com.welbevio.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

/**
 * 商家信息,JSONArray不能序列化,所以这些字段为transient
 */
public class MyLocation implements Serializable{
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int latitude;
	private int longitude;
	private float grade;
	private String place;
	private int online_person;
	private String type;
	private String distance;
	private List<Comment> comment;
	private String phone;
	private String note;
	private int count_comment;
	private String hotName;
	private String attitudeName;
	private String tasteName;
	private String environmentName;
	private transient JSONArray online_person_url;
	private int count_food;
	private transient JSONArray count_food_url;
	private transient JSONArray payType;
	private List<Goods> list_discount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public int getOnline_person() {
		return online_person;
	}

	public void setOnline_person(int online_person) {
		this.online_person = online_person;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getCount_comment() {
		return count_comment;
	}

	public void setCount_comment(int count_comment) {
		this.count_comment = count_comment;
	}

	public String getHotName() {
		return hotName;
	}

	public void setHotName(String hotName) {
		this.hotName = hotName;
	}

	public String getAttitudeName() {
		return attitudeName;
	}

	public void setAttitudeName(String attitudeName) {
		this.attitudeName = attitudeName;
	}

	public String getTasteName() {
		return tasteName;
	}

	public void setTasteName(String tasteName) {
		this.tasteName = tasteName;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public void setEnvironmentName(String environmentName) {
		this.environmentName = environmentName;
	}

	public JSONArray getOnline_person_url() {
		return online_person_url;
	}

	public void setOnline_person_url(JSONArray online_person_url) {
		this.online_person_url = online_person_url;
	}

	public int getCount_food() {
		return count_food;
	}

	public void setCount_food(int count_food) {
		this.count_food = count_food;
	}

	public JSONArray getCount_food_url() {
		return count_food_url;
	}

	public void setCount_food_url(JSONArray count_food_url) {
		this.count_food_url = count_food_url;
	}

	public JSONArray getPayType() {
		return payType;
	}

	public void setPayType(JSONArray payType) {
		this.payType = payType;
	}

	public List<Goods> getList_discount() {
		return list_discount;
	}

	public void setList_discount(List<Goods> list_discount) {
		this.list_discount = list_discount;
	}

}
