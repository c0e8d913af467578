/*
 * Edits the selected price range of one filter group with a range seek bar and two linked number
 * fields, then saves the range into the shared SelectedFilter list. onCreate parses the group from
 * the "filters" extra and sets the bar's bounds from the group's min and max. Both the bar and the
 * fields then start at the stored selection, if one exists. The bar and fields update each other
 * through listeners. Done requires min to be below max before it stores the range.
 */
package com.dratatec;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dratatec.JSONParser.ItemsInitiator;
import com.dratatec.model.FilterGroup;
import com.dratatec.views.RangeSeekBar;
import com.dratatec.volley.AppController;

import java.util.ArrayList;

public class FilterPriceActivity extends Activity 
{
	private String              TAG                         = FilterPriceActivity.class.getSimpleName();
    private FilterGroup      	SelectedfilterGroup;
	private RangeSeekBar<Integer> seekBar;
	private EditText edtMin;
	private EditText edtMax;
	/**
	 * These defaults are replaced in onCreate by the group's own bounds, and Cancel returns them.
	 */
	private int maxValue = 5000;
	private int minValue = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		 LayoutInflater inflator         		= (LayoutInflater) getActionBar ().getThemedContext ().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		 final View actionbConfirm       		= inflator.inflate (R.layout.actionbar_custom_view_done_cancel, null);
	        actionbConfirm.findViewById (R.id.actionbar_done).setOnClickListener (new View.OnClickListener () {
	            @Override
	            public void onClick(View v) 
	            {
					// At Done the fields, not the bar, supply the range.
					int Min =Integer.parseInt (edtMin.getText ().toString ());
					int Max =Integer.parseInt (edtMax.getText ().toString ());
					// Equal bounds are refused; e.g. 200 and 200 shows the toast and keeps the
					// screen open.
					if(Min < Max){
		            	ArrayList<FilterGroup> fgs = new ArrayList<FilterGroup> (AppController.getInstance().SelectedFilter);
		            	boolean isFilterInSelecedFilter = false;
		            	
		            	for(FilterGroup filterGroup:fgs)
		            	{
		            		if(filterGroup.type.equals(SelectedfilterGroup.type) && filterGroup.id_key.equals(SelectedfilterGroup.id_key))
		            		{
		            			isFilterInSelecedFilter= true;
		            			// The ArrayList copy holds the same group objects, so these writes
		            			// reach the group in the shared list without replacing the list.
		            			filterGroup.selMax = Max+"";
		            			filterGroup.selMin = Min+"";
		            			Intent returnIntent = new Intent ();
		                    	setResult(RESULT_OK, returnIntent);
		                    	finish (); 
		            			break;
		            		}
		            	}
		            	if(!isFilterInSelecedFilter)
		            	{
		            		// With no stored group yet, the parsed group takes the range and is
		            		// appended, and the longer copy replaces the shared list.
		            		SelectedfilterGroup.selMax = Max+"";
		            		SelectedfilterGroup.selMin = Min+"";
		            		fgs.add(SelectedfilterGroup);
		            		
		            		AppController.getInstance().SelectedFilter = fgs;
		            		Intent returnIntent = new Intent ();
		                	setResult(RESULT_OK, returnIntent);
		                	finish (); 
		            	}
		            }
					else
					{
						Toast.makeText (FilterPriceActivity.this, "Invalid Minimum & Maximum value", 2000).show ();
					}
	            	
	            }
	        });
	        actionbConfirm.findViewById (R.id.actionbar_cancel).setOnClickListener (new View.OnClickListener () {
	            
	            @Override
	            public void onClick(View v) {
	            	Intent returnIntent = new Intent ();
	            	// Cancel still reports RESULT_OK, carrying the group's bounds, so the parent
	            	// redraws its rows.
	            	returnIntent.putExtra ("MaxValue", maxValue);
	            	returnIntent.putExtra ("MinValue", minValue);
	            	setResult(RESULT_OK, returnIntent);
	            	finish ();
	                
	            }
	        });
	        ActionBar actionBar = getActionBar ();
	        actionBar.setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
	        actionBar.setCustomView (actionbConfirm, new ActionBar.LayoutParams (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		
		setContentView(R.layout.activity_filter_price);
		edtMin = (EditText) findViewById (R.id.edi_minPrice);
		edtMax = (EditText) findViewById (R.id.edi_maxPrice);
		
        String strFilterArray = getIntent ().getStringExtra ("filters");
        SelectedfilterGroup 					= new ItemsInitiator ().getFilter (strFilterArray);
        // The bounds arrive as strings; a value Integer.parseInt rejects ends onCreate with a
        // NumberFormatException.
        minValue =Integer.parseInt (SelectedfilterGroup.min);
        maxValue = Integer.parseInt (SelectedfilterGroup.max);
        ((EditText)findViewById (R.id.edi_maxCurrency)).setText (Html.fromHtml(SelectedfilterGroup.currency));
        ((EditText)findViewById (R.id.edi_minCurrency)).setText (Html.fromHtml(SelectedfilterGroup.currency));
        seekBar = new RangeSeekBar<Integer>(minValue, maxValue , this);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() 
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) 
			{
				// Each drag writes both fields, which fires their watchers. With min below max,
				// the watchers set the bar to the same values again.
				Log.d(TAG, "MIN=" + minValue + ", MAX=" + maxValue);
				edtMin.setText (""+minValue);
				edtMax.setText (""+maxValue);
			}
		});
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_seekbar);
		seekBar.setPadding(0, 20, 0, 20);
		layout.addView(seekBar);

		// The fields are filled before the watchers are added below, so neither these values nor
		// the restored ones run the watcher logic.
		edtMin.setText (minValue+"");
		edtMax.setText (maxValue+"");
		
		for(FilterGroup filterGroup:AppController.getInstance().SelectedFilter)
		{
			if(filterGroup.type.equals(SelectedfilterGroup.type) && filterGroup.id_key.equals(SelectedfilterGroup.id_key))
			{
				Log.d(TAG, "MATCH");
				// A stored selection overrides the full range on both the bar and the fields.
				seekBar.setSelectedMinValue (Integer.parseInt (filterGroup.selMin));
				seekBar.setSelectedMaxValue (Integer.parseInt (filterGroup.selMax));
				edtMin.setText (filterGroup.selMin);
				edtMax.setText (filterGroup.selMax);
				break;
			}
		}
		edtMin.addTextChangedListener (new TextWatcher () {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Setting "0" runs this watcher again on the new text before the outer call goes
				// on to parse it.
				if(s.length () == 0)
					edtMin.setText ("0");
				int Min =Integer.parseInt (edtMin.getText ().toString ());
				int Max =Integer.parseInt (edtMax.getText ().toString ());
				if(Min < Max){
					Log.d(TAG, "Min : "+Min+"  max : "+Max);
					seekBar.setSelectedMinValue (Min);
					seekBar.setSelectedMaxValue (Max);

				}
				else
				{
					// A min not below max is pulled to Max-1; e.g. 600 with max 500 becomes 499.
					// That setText re-enters the watcher, which then moves the bar.
					edtMin.setText ((Max-1)+"");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		edtMax.addTextChangedListener (new TextWatcher () {
			String strBefore = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					strBefore = s.toString ();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty max becomes "0", selected so that the next digit typed replaces it. A max
				// not above min clamps to Min+1, e.g. 11 when min is 10, but not while the user types
				// it digit by digit; Done refuses it then.
				if(s.length () == 0)
				{
					edtMax.setText ("0");
					edtMax.selectAll ();
				}
				int Min =Integer.parseInt (edtMin.getText ().toString ());
				int Max =Integer.parseInt (edtMax.getText ().toString ());
				if(Min < Max){
					Log.d(TAG, "Min : "+Min+"  max : "+Max);
					seekBar.setSelectedMinValue (Min);
					seekBar.setSelectedMaxValue (Max);

				}
				else if(!edtMax.hasFocus ())
				{
					// This setText re-runs the watcher with Min+1, which passes the check and
					// moves the bar.
					edtMax.setText ((Min+1)+"");
				}
			}
		});
	}

}
