/*
 * Serializable address record with public fields plus getters, two of whose names differ from
 * their fields.
 */
package com.eldero.kuwei.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ReceiveAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public String phone;
	public String province;
	public String city;
	public String area;
	public String address;
	public String postcode;
	public int is_default;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the phone field.
	 */
	public String getTel() {
		return phone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Returns the postcode field. is_default has no getter and is read directly.
	 */
	public String getPostalcode() {
		return postcode;
	}
}
