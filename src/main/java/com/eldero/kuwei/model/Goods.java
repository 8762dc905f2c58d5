/*
 * Serializable goods entry that convertJson builds from a JSON object.
 */
package com.eldero.kuwei.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品
 */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int score;
	public String name = "";
	public String price = "";
	public String img = "";
	public String goods_id = "";
	public String goods_num = "";
	public String goods_attr = "";

	public static Goods convertJson(JSONObject json) {
		Goods goods = new Goods();
		// Missing numeric keys give 0 and missing text keys give "", so no field is left null by
		// an absent key.
		goods.id = json.optInt("id");
		goods.score = json.optInt("score");
		goods.name = json.optString("name");
		goods.price = json.optString("price");
		goods.img = json.optString("img");
		// Falls back to the numeric id as text; for example, {"id":7} with no goods_id gives "7".
		goods.goods_id = json.optString("goods_id", String.valueOf(goods.id));
		goods.goods_num = json.optString("goods_num");
		goods.goods_attr = json.optString("goods_attr");
		return goods;
	}
}
