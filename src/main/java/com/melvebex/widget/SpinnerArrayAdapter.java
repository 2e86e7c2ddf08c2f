package com.melvebex.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter of strings for a Spinner, showing the chosen row and the drop-down rows with one
 * layout, whose root is a TextView.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	/**
	 * @param context
	 * @param resource The row layout.
	 * @param items The rows, or null for an empty list that add(String) fills.
	 */
	public SpinnerArrayAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items == null ? new ArrayList<String>() : items);
	}
}
