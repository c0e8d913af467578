/*
 * Lets the user tick items of one filter group and saves the ticks into the app-wide
 * SelectedFilter list. The parent passes the group as a JSON string under "filters". onCreate
 * parses it, finds the stored group with the same type and id_key, and seeds UserselectedFilter
 * with a copy of that group's values. Checkbox rows read and edit UserselectedFilter through
 * Iscontains. Only Done writes the ticks back, replacing the stored group; Cancel leaves the
 * shared list untouched.
 */
package com.dratatec;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dratatec.JSONParser.ItemsInitiator;
import com.dratatec.model.FilterGroup;
import com.dratatec.model.FilterItem;
import com.dratatec.volley.AppController;

import java.util.ArrayList;

public class FilterActivity extends Activity 
{
    
    private String              TAG                         	= FilterActivity.class.getSimpleName();
    private ItemsInitiator      ItemParser;
    /**
     * Working set of ticked items. It starts empty, so a group with no stored selection opens with
     * every box unticked.
     */
    private ArrayList<FilterItem>  UserselectedFilter 			= new ArrayList<FilterItem> ();
    /**
     * Group parsed from the intent. Its type and id_key together identify it in SelectedFilter,
     * and its values are the rows shown.
     */
    private FilterGroup      					SelectedfilterGroup;
       @Override
        protected void onCreate(Bundle savedInstanceState) 
        {
                super.onCreate(savedInstanceState);
                ItemParser                          	= new ItemsInitiator ();
                LayoutInflater inflator         		= (LayoutInflater) getActionBar ().getThemedContext ().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                final View actionbConfirm       		= inflator.inflate (R.layout.actionbar_custom_view_done_cancel, null);
                actionbConfirm.findViewById (R.id.actionbar_done).setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick(View v) 
                    {
                    	// Works on a copy so the shared reference is swapped only at the end.
                    	// Removing inside the for-each is only possible because the loop breaks
                    	// right after the removal.
                    	ArrayList<FilterGroup> fgs = new ArrayList<FilterGroup> (AppController.getInstance().SelectedFilter);
                    	for(FilterGroup filterGroup:fgs)
                    	{
                    		if(filterGroup.type.equals(SelectedfilterGroup.type) && filterGroup.id_key.equals(SelectedfilterGroup.id_key))
                    		{
                    			fgs.remove(filterGroup);
                    			break;
                    		}
                    	}
                    	// A fresh group carries the ticks, so a group whose items were all
                    	// unticked is still stored, with an empty values list.
                    	FilterGroup fg = new FilterGroup();
                    	
                    	fg.values = UserselectedFilter;
                    	fg.id_key =SelectedfilterGroup.id_key;
                    	fg.name = SelectedfilterGroup.name;
                    	fg.type = SelectedfilterGroup.type;
                    	Log.d(TAG, "At the Done filter size :: "+ UserselectedFilter.size());
                    	// The edited group is appended, so after Done it sits last in
                    	// SelectedFilter, and a type/id_key pair that was stored once stays stored
                    	// once.
                    	fgs.add(fg);
                    	// The parent re-reads the list through getInstance after RESULT_OK, so it
                    	// sees this new list.
                    	AppController.getInstance().SelectedFilter = fgs;
                    	Intent returnIntent = new Intent ();
                    	setResult(RESULT_OK, returnIntent);
                    	finish (); 
                    }
                });
                actionbConfirm.findViewById (R.id.actionbar_cancel).setOnClickListener (new View.OnClickListener () {
                    
                    @Override
                    public void onClick(View v) {
                        // Without setResult the parent gets RESULT_CANCELED and does not refresh;
                        // ticks made here are dropped.
                        finish ();
                    }
                });
                ActionBar actionBar = getActionBar ();
                actionBar.setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setCustomView (actionbConfirm, new ActionBar.LayoutParams (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        
                setContentView (R.layout.shop_categories);
                ListView lvFilter = (ListView) findViewById (R.id.lvShopItems);
                String strFilterArray = getIntent ().getStringExtra ("filters");
                // This must run before the lookup below, which compares against this group's type
                // and id_key.
                SelectedfilterGroup 					= ItemParser.getFilter (strFilterArray);
               for(FilterGroup filterGroup:AppController.getInstance().SelectedFilter)
               {
            	   if(filterGroup.type.equals(SelectedfilterGroup.type) && filterGroup.id_key.equals(SelectedfilterGroup.id_key))
            	   {
            		   Log.d(TAG, "MATCH");
            		   // A copy, so ticking or unticking does not touch the stored group's values
            		   // before Done.
            		   UserselectedFilter = new ArrayList<FilterItem> (filterGroup.values);
            		   Log.d(TAG, "UserselectedFilter size "+ UserselectedFilter.size());
            		   break;
            	   }
               }
                
                lvFilter.setAdapter (new FilterCheckboxAdapter (SelectedfilterGroup.values));
        }
        
        // Looks up a selected filter by id, optionally removing it when found
        private boolean Iscontains(String FID, boolean ForRemove)
        {
        	// Compares by id, because parsed rows and stored items are different objects. Removal
        	// returns at once, so only the first match goes and shifted indices are never read.
        	// For example, ids [a, b, a] with FID a drop index 0 and leave [b, a].
        	for(int i = 0; i<UserselectedFilter.size();i++)
        	{
        		if(UserselectedFilter.get(i).id.equals(FID))
        		{
        			if(ForRemove)
        				UserselectedFilter.remove(i);
        			return true;
        			
        		}
        	}
			return false;
        	
        }
        
        /**
         * getItem and getItemId return placeholders, so callers can only work with positions.
         */
        private class FilterCheckboxAdapter extends BaseAdapter
        {
            private Context                 context;
            private ArrayList<FilterItem>   filters;
            
            public FilterCheckboxAdapter(ArrayList<FilterItem> filters) 
            {
                context = FilterActivity.this;
                this.filters = filters;
            }
            
            @Override
            public int getCount() 
            {
                return filters.size ();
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
            	
                // A new row is inflated on every call and its tick is recomputed from
                // UserselectedFilter, so rows scrolled back into view show the current selection.
                final View v = ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.single_option_checkbox, null, false);
                final CheckBox checkbox = (CheckBox) v.findViewById (R.id.chk);
                	for(FilterItem iterable_element:UserselectedFilter)
                	{
                		 if(iterable_element.id.equals(filters.get (position).id))
                		 {
                			 // The box is ticked before the listener is attached below, so this
                			 // setChecked does not run the add logic.
                			 checkbox.setChecked(true);
                		 }
                			 
                	}
                // The label is the name with the count in brackets, e.g. "Red (12)".
                checkbox.setText (filters.get (position).name+" ("+filters.get (position).nbr+")");
                checkbox.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                    {
                    	if(isChecked)
                    	{
                    			// An item already in the working set is not added again, which
                    			// keeps ids unique.
                    			if(!Iscontains(filters.get (position).id, false))
                    			{
                    				 Log.d(TAG, "add  filter :: "+filters.get (position));
                    				UserselectedFilter.add(filters.get (position));
                    			}
                    	}
                    	else
                    	{
                    			// Removes the first item with this id; if none is held, nothing
                    			// changes.
                    			if(Iscontains(filters.get (position).id, true))
	                    				{
                    							Log.d(TAG, "remove filter :: "+filters.get (position));
	                    				}
                    			}
                    	
                    	
                    }
                });
                return v;
            }
        }
}
