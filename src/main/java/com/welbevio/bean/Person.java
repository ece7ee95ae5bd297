/*
 * Holds one phone contact's name, number and photo bitmap; the contact reader leaves tx null when
 * the contact has no photo.
 */
package com.welbevio.bean;

import android.graphics.Bitmap;

/**
 * 手机联系人
 */
public class Person {

	private String name;
	private String phone;
	private Bitmap tx;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Bitmap getTx() {
		return tx;
	}

	public void setTx(Bitmap tx) {
		this.tx = tx;
	}

}
