/*
 * Shows the full comment list with the row layout and binding inherited unchanged from
 * MyCommentAdapter.
 */
package com.rentador.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全部评论的列表。每条评论的字段与“我的评论”相同，所以行的样子也相同
 */
public class AllCommentsAdapter extends MyCommentAdapter {

	public AllCommentsAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		super(context, items);
	}
}
