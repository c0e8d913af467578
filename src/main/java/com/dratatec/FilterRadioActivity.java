/*
 * Lets the user choose exactly one value of a single filter group and writes that choice back into
 * the app-wide SelectedFilter list held by AppController. onCreate parses the group from the
 * "filters" intent extra. It then looks for a group with the same type and id_key already in
 * SelectedFilter and, if one has a value, starts the radio list checked at that value's position.
 * The inner adapter tracks the checked row. Done replaces the matching group in a copy of
 * SelectedFilter with a new one-item group and returns RESULT_OK; Cancel closes the screen and
 * leaves the shared list unchanged.
 */
package com.dratatec;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dratatec.JSONParser.ItemsInitiator;
import com.dratatec.model.FilterGroup;
import com.dratatec.model.FilterItem;
import com.dratatec.volley.AppController;

import java.util.ArrayList;

public class FilterRadioActivity extends Activity
{
	private String TAG = FilterRadioActivity.class.getSimpleName();
	private FilterRadioAdapter adapter;

	/**
	 * Group being edited, parsed from the intent. Its type plus id_key is the key matched against
	 * SelectedFilter entries, and its values are the rows shown.
	 */
	private FilterGroup SelectedfilterGroup;

	private ItemsInitiator ItemParser;


	// when the activity is created, set the layout
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialize Parsers
		ItemParser = new ItemsInitiator();

		// Inflate the custom ActionBar layout with the ActionBar's themed context
		View actionBarView = ((LayoutInflater) getActionBar().getThemedContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actionbar_custom_view_done_cancel, null);

		actionBarView.findViewById(R.id.actionbar_done).setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Works on a copy so the shared list is only replaced once the new group
						// is built. Breaking right after remove stops the for-each from continuing
						// over a changed list, so at most one matching group is dropped.
						ArrayList<FilterGroup> fgs = new ArrayList<FilterGroup>(AppController.getInstance().SelectedFilter);
						for (FilterGroup filterGroup : fgs)
						{
							if (filterGroup.type.equals(SelectedfilterGroup.type) && filterGroup.id_key.equals(SelectedfilterGroup.id_key))
							{
								fgs.remove(filterGroup);
								break;
							}
						}

						// The new group holds a single value, so any earlier choice for this key
						// is replaced, not merged.
						FilterGroup fg = new FilterGroup();
						// Add the selected radio filter first.
						fg.values = new ArrayList<FilterItem>();
						fg.values.add(adapter.SelectedRadioFilter());
						// Update ids
						fg.id_key=SelectedfilterGroup.id_key;
						fg.name=SelectedfilterGroup.name;
						fg.type=SelectedfilterGroup.type;
						fgs.add(fg);

						// Assigning the copy publishes the change; the caller learns of it only
						// through RESULT_OK, since the result intent carries no extras.
						AppController.getInstance().SelectedFilter = fgs;
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}
				});
		actionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});

		ActionBar ab = getActionBar();
		// With this mask, the custom view is turned on and the title and home icon are turned off,
		// so only the Done/Cancel bar shows.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		ab.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		setContentView(R.layout.shop_categories);

		ListView lvFilter = (ListView) findViewById(R.id.lvShopItems);

		String strFilterArray = getIntent().getStringExtra("filters");

		// Get Filter passed from the calling Activity.
		SelectedfilterGroup = ItemParser.getFilter(strFilterArray);
		// Stays at the first row when no earlier choice exists or the stored id is not among the
		// current values.
		int selectedpos = 0;

		// check values already added as SelectedFilter to this key.
		for (FilterGroup filterGroup : AppController.getInstance().SelectedFilter)
		{
			if (filterGroup.type.equals(SelectedfilterGroup.type) && filterGroup.id_key.equals(SelectedfilterGroup.id_key))
			{
				if (filterGroup.values.size() > 0)
				{
					// Only the first stored value is read, which matches the one-item groups the
					// Done handler writes.
					final String ID = filterGroup.values.get(0).id;

					// Get Position of this item to mark this checked
					for (int i = 0; i < SelectedfilterGroup.values.size(); i++)
					{
						if (ID.equals(SelectedfilterGroup.values.get(i).id))
						{
							selectedpos = i;
							break;
						}
					}
				}
				// Stops at the first group with a matching key, even if that group had no values.
				break;
			}
		}

		adapter = new FilterRadioAdapter(SelectedfilterGroup.values, selectedpos);
		lvFilter.setAdapter(adapter);
	}

	/**
	 * Each row is a lone radio button. Only selectedPosition decides which one is checked, so
	 * single choice comes from redrawing every row after a change rather than from a RadioGroup.
	 */
	private class FilterRadioAdapter extends BaseAdapter
	{
		private Context context = FilterRadioActivity.this;
		private ArrayList<FilterItem> filters;
		int selectedPosition = 0;

		public FilterRadioAdapter(ArrayList<FilterItem> filters, int selectedPosition)
		{
			this.filters = filters;
			this.selectedPosition = selectedPosition;
		}

		public FilterItem SelectedRadioFilter()
		{
			return filters.get(selectedPosition);
		}

		@Override
		public int getCount()
		{
			return filters.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on each call instead of reusing convertView, so every listener
			// stays bound to its own position.
			View v = inflater.inflate(R.layout.single_option_radio, null, false);
			RadioButton radio = (RadioButton) v.findViewById(R.id.rdo);
			// The checked state is set before the listener is attached, so restoring it here does
			// not fire onCheckedChanged.
			radio.setChecked(selectedPosition == position);
			// The label is the name plus the count in brackets; for example, name Red with nbr 12
			// shows "Red (12)".
			radio.setText(filters.get(position).name + " (" + filters.get(position).nbr + ")");
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Records the tapped row and invalidates the list so the previously checked
					// row redraws unchecked.
					selectedPosition = position;
					notifyDataSetInvalidated();
				}
			});

			return v;
		}
	}
}
