/*
 * A row of equal-width text tabs is built once in the constructor from XML attributes. select
 * restyles every child, and a click first selects its tab and then notifies the listener. The
 * arrayId attribute is required: without it the resource id is 0 and the string-array lookup
 * fails.
 */
package com.rentador.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentador.R;

/**
 * 一排等宽的标签，文字来自属性 arrayId 指向的字符串数组，selectedPosition 为初始选中项
 */
public class TabSwitcher extends LinearLayout {

	public interface OnItemClickLisener {
		void onItemClickLisener(View view, int position);
	}

	private OnItemClickLisener lisener;

	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tabswitcher_attr);
		String[] items = getResources().getStringArray(a.getResourceId(R.styleable.tabswitcher_attr_arrayId, 0));
		// A value outside the range of tabs simply leaves no tab highlighted, because select
		// matches no child.
		int selectedPosition = a.getInt(R.styleable.tabswitcher_attr_selectedPosition, 0);
		a.recycle();
		for (int i = 0; i < items.length; i++) {
			// A final copy, so each click listener keeps its own index.
			final int position = i;
			TextView tab = new TextView(context);
			tab.setText(items[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 12, 0, 12);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					if (lisener != null) {
						lisener.onItemClickLisener(v, position);
					}
				}
			});
			// A width of 0 together with a weight of 1 makes every tab take an equal share of the
			// row.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Must come after all tabs are added, because select styles only the children that already
		// exist.
		select(selectedPosition);
	}

	private void select(int position) {
		// Every child is cast to TextView, so adding any other kind of view to this layout breaks
		// select. No selection is stored; the highlight lives only in the styling.
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setBackgroundResource(i == position ? R.color.darkblue : R.color.no_color);
			tab.setTextColor(getResources().getColor(i == position ? R.color.white : R.color.gray));
		}
	}

	/**
	 * With no listener set, a click still moves the highlight.
	 */
	public void setOnItemClickLisener(OnItemClickLisener lisener) {
		this.lisener = lisener;
	}
}
