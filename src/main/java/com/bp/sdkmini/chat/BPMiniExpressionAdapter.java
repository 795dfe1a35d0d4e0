/*
 * Feeds a grid of expression drawables from an array of resource ids. The bp_bai id marks a blank
 * cell, which shows the text button instead of an image. Every other cell shows its drawable and
 * stores its resource id in the view tag.
 */
package com.bp.sdkmini.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkmini.R;

public class BPMiniExpressionAdapter extends BaseAdapter {

	private int[] expressions = null;
	private Context context = null;
	private LayoutInflater layoutInflater = null;

	public BPMiniExpressionAdapter(Context context, int[] expressions) {
		this.context = context;
		this.expressions = expressions;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.expressions.length;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the resource id boxed as an Integer, while the position itself serves as the
		// item id.
		return this.expressions[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Recycled views are reused here, so both branches below reset the visibility of both
		// children each time.
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.bp_adapter_expression,
					null);

		}

		ImageView mAppIcon = (ImageView) convertView
				.findViewById(R.id.imgdetail);
		TextView btn = (TextView) convertView.findViewById(R.id.imgbtn);
		if (this.expressions[position] == R.drawable.bp_bai) {// 空白项显示按钮
			mAppIcon.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
		} else {
			mAppIcon.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			mAppIcon.setImageResource(expressions[position]);
			convertView.setTag(expressions[position]);
		}
		return convertView;
	}

}
