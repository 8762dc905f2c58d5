/*
 * A popup for choosing a quantity and one spec of a product. The constructor fills in name, price
 * and one radio button per comma-separated entry of goods_attr, checking the first; plus and minus
 * change the count and report each new value through getNum, and confirm reports count and chosen
 * spec through getGuige. Nothing here dismisses the popup on confirm, so the listener must do it
 * if it should close.
 */
package com.eldero.kuwei.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldero.kuwei.R;
import com.eldero.kuwei.listener.GoodsPopLisen;
import com.eldero.kuwei.model.GoodsDetailModel;

/**
 * 选择数量和规格的弹出框; 确定后经 GoodsPopLisen.getGuige(数量, 规格) 回报
 */
public class SelectGoodsPopupWindow extends PopupWindow implements View.OnClickListener
{
	private final GoodsPopLisen lisen;
	private final TextView countView;
	private final RadioGroup attrGroup;
	/**
	 * Never below 1, since minus stops there.
	 */
	private int count = 1;

	public SelectGoodsPopupWindow(Activity context, GoodsDetailModel model, GoodsPopLisen lisen)
	{
		// The last argument makes the window focusable; together with the background and outside
		// touches set below, a tap outside closes it.
		super(context.getLayoutInflater().inflate(R.layout.pop_select_goods, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.lisen = lisen;
		View view = getContentView();
		countView = (TextView) view.findViewById(R.id.pop_count);
		attrGroup = (RadioGroup) view.findViewById(R.id.pop_goods_attr);
		if (model != null)
		{
			((TextView) view.findViewById(R.id.pop_goods_name)).setText(model.name);
			((TextView) view.findViewById(R.id.pop_goods_price)).setText("¥" + model.price);
			if (model.goods_attr != null)
			{
				// Entries are trimmed and blank ones skipped, so "red, ,blue" gives two buttons,
				// "red" and "blue".
				for (String attr : model.goods_attr.split(","))
				{
					if (attr.trim().length() > 0)
					{
						RadioButton button = new RadioButton(context);
						button.setText(attr.trim());
						attrGroup.addView(button);
					}
				}
			}
		}
		// With no specs the spec title is hidden and getGuige later receives an empty spec.
		if (attrGroup.getChildCount() == 0)
		{
			view.findViewById(R.id.pop_spec_title).setVisibility(View.GONE);
		} else
		{
			((RadioButton) attrGroup.getChildAt(0)).setChecked(true);
		}
		view.findViewById(R.id.pop_minus).setOnClickListener(this);
		view.findViewById(R.id.pop_plus).setOnClickListener(this);
		view.findViewById(R.id.pop_confirm).setOnClickListener(this);
		// A background, even a fully transparent one, is needed for a touch outside to close the
		// window.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.pop_confirm)
		{
			// getCheckedRadioButtonId is -1 when nothing is checked, findViewById then gives null,
			// and the spec becomes "".
			RadioButton checked = (RadioButton) attrGroup.findViewById(attrGroup.getCheckedRadioButtonId());
			lisen.getGuige(String.valueOf(count), checked == null ? "" : checked.getText().toString());
			return;
		}
		// Any id other than plus counts as minus; from 3, minus three times gives 2, 1, 1.
		count = id == R.id.pop_plus ? count + 1 : Math.max(1, count - 1);
		countView.setText(String.valueOf(count));
		lisen.getNum(String.valueOf(count));
	}
}
