/*
 * Binds each report map to a row with the report time and, below it, the report text followed by
 * the reply.
 */
package com.rentador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentador.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 举报反馈列表：举报时间、举报内容和回复。保留调用者的列表，追加后 notifyDataSetChanged 即可显示
 */
public class TipOffBackAdapter extends ArrayAdapter<HashMap<String, Object>> {

	public TipOffBackAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		// The layout id 0 is never used because getView inflates tipoffback_item itself.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.tipoffback_item, null);
		}
		// "reportTime" is cast to String. The content and the reply are joined with + without a
		// cast, so any value type prints through its string form, for example "x\n回复:y".
		HashMap<String, Object> item = getItem(position);
		((TextView) convertView.findViewById(R.id.back_date)).setText((String) item.get("reportTime"));
		((TextView) convertView.findViewById(R.id.back_content)).setText(item.get("reportContent") + "\n回复:"
				+ item.get("feedback"));
		return convertView;
	}
}
