/*
 * Goods entry in a category listing; price is held as text, not as a number.
 */
package com.eldero.kuwei.model;

/**
 * 分类中的商品
 */
public class SearchModel {
	public int id;
	public String name;
	public String price;
	public String img;
}
