/*
 * Spinner adapter over KeyValueData items that shows each item's value text in place of
 * ArrayAdapter's default text, and paints position 0 in the profile hint colour. Items are added
 * after construction, because the constructor takes no list.
 */
package jp.normelia.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.normelia.utils.KeyValueData;

import net.appinstant.deai_chat_talk.R;

public class KeyValueArrayAdapter extends ArrayAdapter<KeyValueData> {

	private int hintColor;

	public KeyValueArrayAdapter(Context context, int resource) {
		super(context, resource);
		hintColor = ContextCompat.getColor(context, R.color.profile_set_hint);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		KeyValueData data = getItem(position);
		// This overwrites the text the base class set. A null item keeps that text.
		if (data != null)
			v.setText(data.getValue());
		if (position == 0)
			v.setTextColor(hintColor);
		else
			v.setTextColor(Color.BLACK);
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		KeyValueData data = getItem(position);
		if (data != null)
			v.setText(data.getValue());
		if (position == 0)
			v.setTextColor(hintColor);
		return v;
	}
}
