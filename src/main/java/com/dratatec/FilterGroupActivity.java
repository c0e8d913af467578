/*
 * Lists every filter group of a search and shows, under each name, what the shared SelectedFilter
 * list holds for that group. initFilter parses the "filters" extra twice: into FilterGroup objects
 * and into a raw JSONArray. Tapping a row sends that row's JSON to the price, quantity or checkbox
 * editor, chosen by group type. When an editor returns RESULT_OK, the adapter re-reads
 * SelectedFilter and redraws. Apply and Reset both end with RESULT_OK; Reset first empties the
 * shared list.
 */
package com.dratatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.JSONParser.ItemsInitiator;
import com.dratatec.model.FilterGroup;
import com.dratatec.model.FilterItem;
import com.dratatec.volley.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterGroupActivity extends Activity implements View.OnClickListener
{

    private String							TAG	= FilterGroupActivity.class.getSimpleName ();
    private ListView						lvFilter;
    private ArrayList<FilterGroup>			filterGroups	= new ArrayList<FilterGroup> ();
    private FilterAdapter					adapter;
    
    /**
     * Raw JSON for each group. Entry pos goes to the editor for row pos, so this array and
     * filterGroups must list groups in the same order.
     */
    private JSONArray 						filterJarray;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.filter_activity);
        
        // initFilter must run before the adapter is built, since getCount reads filterGroups.
        initFilter ();
        lvFilter = (ListView) findViewById (R.id.lv_filter);
        adapter = new FilterAdapter ();
        lvFilter.setAdapter (adapter);
        lvFilter.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
            {
            	// Any failure, such as a JSON lookup error or a string that Integer.parseInt
            	// rejects, is printed, and no editor opens.
            	try{
            	if(filterGroups.get (pos).type.equals ("price")){
	            		Intent	Filterintent = new Intent (FilterGroupActivity.this, FilterPriceActivity.class);
	            		Filterintent.putExtra ("filters", filterJarray.getJSONObject (pos).toString ());
	            		// The group's bounds are stored as strings and sent as ints; e.g. max
	            		// "5000" becomes 5000.
	            		Filterintent.putExtra ("MaxValue",Integer.parseInt (filterGroups.get (pos).max));
	            		Filterintent.putExtra ("MinValue",Integer.parseInt (filterGroups.get (pos).min));
	            		Filterintent.putExtra ("CurrentMaxValue",Integer.parseInt (filterGroups.get (pos).selMax));
	            		Filterintent.putExtra ("CurrentMinValue",Integer.parseInt (filterGroups.get (pos).selMin));
	            		Filterintent.putExtra ("Currency",filterGroups.get (pos).currency );
            			// Request codes 19 and 13 are not told apart on return, because
            			// onActivityResult checks only the result code.
            			startActivityForResult (Filterintent,19);
            	}
            	else if(filterGroups.get (pos).type.equals ("quantity"))
            	{
            	Intent	FilterRadiointent = new Intent (FilterGroupActivity.this, FilterRadioActivity.class);
            	FilterRadiointent.putExtra ("filters", filterJarray.getJSONObject (pos).toString ());
            	startActivityForResult (FilterRadiointent,13);
            	}
            	else
            	{
                    Intent	Filterintent = new Intent (FilterGroupActivity.this, FilterActivity.class);
                    Filterintent.putExtra ("filters", filterJarray.getJSONObject (pos).toString ());
                    startActivityForResult (Filterintent,13);
            	}
            	}
            	catch (Exception e) 
            	{
            		e.printStackTrace ();
            	}
            }
        });
        
        findViewById (R.id.tv_apply_filter).setOnClickListener (this);
        findViewById (R.id.tv_reset).setOnClickListener (this);
    }
    
    private void initFilter()
    {
        String strFilterGroup = getIntent ().getStringExtra ("filters");
        ItemsInitiator Filterparser= new ItemsInitiator();
        filterGroups = Filterparser.getFilters (strFilterGroup);
    	try 
        {
    		// If the string does not parse or has no "filters" array, filterJarray stays null and
    		// row taps fail inside onItemClick's try, opening nothing.
    		JSONObject filterObject = new JSONObject (strFilterGroup);
    		filterJarray = filterObject.getJSONArray ("filters");
        } 
    	catch (Exception e) 
    	{
            e.printStackTrace ();
        }
        
    }
    
    private class FilterAdapter extends BaseAdapter
    {
        private Context	context;
        /**
         * Snapshot of SelectedFilter, taken in the constructor and refreshed only by
         * updateSelectedFilter.
         */
        private ArrayList<FilterGroup> selectedFilters1 = null;
        public FilterAdapter() 
        {
            context = FilterGroupActivity.this;
            selectedFilters1 = new ArrayList<FilterGroup> (AppController.getInstance ().SelectedFilter);
        }
        public void updateSelectedFilter()
        {	
        	// Clearing and refilling through getInstance also picks up a list that an editor
        	// replaced with a new one.
        	selectedFilters1.clear ();
        	selectedFilters1.addAll (AppController.getInstance().SelectedFilter);
        }
        @Override
        public int getCount() 
        {
            return filterGroups.size ();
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
        public View getView(int position, View convertView, ViewGroup parent) 
        {

            View v = ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.filergroup_layout, null, false);

            TextView FilterGroupName = (TextView) v.findViewById (R.id.tvshop_single_category_name);
            FilterGroupName.setText (filterGroups.get (position).name);
            TextView FilterName = (TextView) v.findViewById (R.id.tvshop_single_category_results);
            String str="";
            // A match needs both type and id_key. A group that is not selected leaves the second
            // text empty.
            for(FilterGroup iterable_element:selectedFilters1)
            {
            	if(iterable_element.type.equals (filterGroups.get (position).type)
            		&& iterable_element.id_key.equals (filterGroups.get (position).id_key))
            	{
            		if(!iterable_element.type.equals ("price")){
		            	// Names are joined with ", " and no trailing separator, e.g. "Red, Blue,
		            	// Green". A stored group with no values gives an empty string.
		            	int index = 1, count = iterable_element.values.size();
		            	for(FilterItem filter:iterable_element.values)
	            		{
		            		if(index == count)
	            				str= str+filter.name;
	            			else
	            				 str= str+filter.name+", ";
	            			index++;
	            		}
		            	FilterName.setText (str);
	            		// Non-price groups return at the first match; price groups fall through to
	            		// the range text below.
	            		return v;
            		}
            		// A price row shows the chosen range with the currency before each bound, e.g.
            		// "$10 - $500".
            		str = iterable_element.currency+iterable_element.selMin+" - "+iterable_element.currency+iterable_element.selMax; 
            	FilterName.setText (str);
            	break;
            	}
            }
            return v;  
        }
    }

    @Override
    public void onClick(View v) 
    {
        
        Intent returnIntent = new Intent ();
        switch (v.getId ()) 
        {
            case R.id.tv_apply_filter:
            	
                setResult (RESULT_OK, returnIntent);
                finish ();
                break;
            case R.id.tv_reset:
            	// Reset empties the shared list in place, so every holder of that same list sees
            	// it empty.
            	AppController.getInstance ().SelectedFilter.clear ();
                setResult (RESULT_OK, returnIntent);
                finish ();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        
        
        // Any OK result refreshes the rows, including Cancel from the price editor.
        if (resultCode == RESULT_OK) 
        {
            	adapter.updateSelectedFilter ();
                adapter.notifyDataSetChanged ();
        }
    }
    
}
