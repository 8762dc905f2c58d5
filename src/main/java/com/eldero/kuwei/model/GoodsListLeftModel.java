/*
 * Category entry pairing cat_id with its display name, both held as text.
 */
package com.eldero.kuwei.model;

/**
 * 商品分类
 */
public class GoodsListLeftModel {
	public String cat_id;
	public String name;
}
