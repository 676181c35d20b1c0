/*
 * Binds each news map to a row showing its title and save date.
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
 * 官方新闻列表：标题和发布日期。保留调用者的列表，追加后 notifyDataSetChanged 即可显示
 */
public class OfficialNewsAdapter extends ArrayAdapter<HashMap<String, Object>> {

	public OfficialNewsAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		// The layout id 0 is never used because getView inflates its own layout. The caller's list
		// becomes the adapter's backing list.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its two texts are overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.official_news_item, null);
		}
		// Each map must hold Strings under "title" and "saveDate". Any other value type fails the
		// String casts on the next lines.
		HashMap<String, Object> item = getItem(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText((String) item.get("title"));
		((TextView) convertView.findViewById(R.id.news_desc)).setText((String) item.get("saveDate"));
		return convertView;
	}
}
