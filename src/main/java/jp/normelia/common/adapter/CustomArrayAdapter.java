/*
 * Spinner adapter that fills its list from a string-array resource and draws the first entry, at
 * position 0, in the profile hint colour, so that entry reads as a placeholder. The create method
 * loads the array and the colour together. Both view methods then recolour the TextView that
 * ArrayAdapter inflates.
 */
package jp.normelia.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.appinstant.deai_chat_talk.R;

public class CustomArrayAdapter extends ArrayAdapter {
	/**
	 * This field is static, so one colour is shared by every instance, and each call to create
	 * overwrites it.
	 */
	private static int hintColor;

	private CustomArrayAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}

	/**
	 * This is the only way to build the adapter, because the constructor is private. The layout's
	 * root must be a TextView, since both view methods cast to it.
	 */
	public static CustomArrayAdapter create(Context context, int selectSpinnerContentResId, int layoutId) {
		List<String> textList = Arrays.asList(context.getResources().getStringArray(selectSpinnerContentResId));
		hintColor = ContextCompat.getColor(context, R.color.profile_set_hint);
		return new CustomArrayAdapter(context, layoutId, textList);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		if(position == 0)
			v.setTextColor(hintColor);
		else
			v.setTextColor(Color.BLACK);
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		if(position == 0)
			v.setTextColor(hintColor);
		return v;
	}
}
