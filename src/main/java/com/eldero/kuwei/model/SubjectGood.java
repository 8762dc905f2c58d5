/*
 * Goods item attached to a Post through its goodList; price is held as text.
 */
package com.eldero.kuwei.model;

/**
 * 话题中的商品
 */
public class SubjectGood {
	public int id;
	public String name;
	public String price;
	public String img;
}
