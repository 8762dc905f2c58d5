/*
 * Entry carrying both price and group_price, plus end_time, all held as text.
 */
package com.eldero.kuwei.model;

/**
 * 团购商品
 */
public class TuanGoodsListModel {
	public int id;
	public String name;
	public String price;
	public String group_price;
	public String img;
	public String end_time;
}
