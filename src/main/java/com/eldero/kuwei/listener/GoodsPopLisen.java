/*
 * Two callbacks carrying strings: getNum passes num alone, and getGuige passes num together with
 * guige.
 */
package com.eldero.kuwei.listener;

/**
 * 商品数量与规格选择的回调
 */
public interface GoodsPopLisen {
	void getNum(String num);

	void getGuige(String num, String guige);
}
