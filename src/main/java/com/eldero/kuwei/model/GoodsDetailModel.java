/*
 * Goods details mapped by Gson in TopLifeManager.parseGoodsInfo. Every field is text, including
 * price and score.
 */
package com.eldero.kuwei.model;

import java.io.Serializable;

/**
 * 商品详情 (Mall/getGoodsInfo)
 */
public class GoodsDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String price;
	public String score;
	public String content;
	/** 可选规格, 以逗号分隔 */
	public String goods_attr;
}
