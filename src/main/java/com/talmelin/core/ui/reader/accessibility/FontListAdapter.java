/*
 * Feeds the font spinner one text row per font name, with each row drawn in that font's typeface
 * from FontManager. getView inflates the layout for the closed spinner and getDropDownView the one
 * for the open list; both reuse convertView when given and fill it through bindView. The
 * constructor copies the names into the adapter's own list, so later changes to the caller's list
 * do not show here.
 */
package com.talmelin.core.ui.reader.accessibility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.material.textview.MaterialTextView;
import com.talmelin.core.R;
import com.talmelin.core.managers.FontManager;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends BaseAdapter
{
	// widget
	private final LayoutInflater inflater;

	// values
	private final ArrayList<String> items = new ArrayList<>();

	//---------------------- Constructors ----------------------------------------------------------

	public FontListAdapter(Context context, List<String> itemList)
	{
		// initialise values
		items.addAll(itemList);
		inflater = LayoutInflater.from(context);
	}

	//---------------------- Overridden methods ----------------------------------------------------

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// inflate if required
		if (convertView == null)
			convertView = inflater.inflate(R.layout.font_spinner_item_selected, null);

		// bind view
		bindView(convertView, position);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// inflate if required
		if (convertView == null)
			convertView = inflater.inflate(R.layout.font_spinner_item, null);

		// bind view
		bindView(convertView, position);

		return convertView;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	//---------------------- Public methods --------------------------------------------------------

	public int getPosition(String item)
	{
		// Returns -1 for a name that is not in the list, as indexOf does.
		return items.indexOf(item);
	}

	//---------------------- Private methods -------------------------------------------------------

	private void bindView(View convertView, int position)
	{
		MaterialTextView   textView;
		String fontName;

		// get objects
		textView = (MaterialTextView) convertView;
		fontName = items.get(position);

		// bind view
		textView.setText(fontName);
		// The inflater's context is the one given to the constructor, and it is used here to load
		// the typeface.
		textView.setTypeface(FontManager.getInstance().getTypeFace(inflater.getContext(), fontName));
	}

	//---------------------- Inherited methods -----------------------------------------------------

	@Override
	public String getItem(int position)
	{
		return items.get(position);
	}
}
