/*
 * Hosts the account screens behind a side drawer. Each of five menu rows swaps a matching fragment
 * into frame_container, highlights that row through one shared selected-row reference and sets the
 * action bar title. The drawer toggle shows the activity title while the drawer is open and the
 * screen title once it closes. The activity also builds the shop's action bar menu: a search view,
 * a login or logout item, the user's name when logged in, and a cart icon chosen from the cart
 * count held by AppController. On a fresh start it shows account information and opens the drawer.
 */
package com.dratatec;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.dratatec.Fragment.ChangeAccountInformation;
import com.dratatec.Fragment.ChangePassword;
import com.dratatec.Fragment.ChangeWishlist;
import com.dratatec.Fragment.ListAddressEntries;
import com.dratatec.Fragment.OrderHistory;
import com.dratatec.model.UserOperation;
import com.dratatec.volley.AppController;

public class UserAccount extends ActionBarActivity implements View.OnClickListener {
	String TAG = UserAccount.class.getSimpleName();
/**
 * Each row maps to one displayView position: account info 0, password 1, address book 2, wishlist
 * 3, order history 4.
 */
LinearLayout rlAccountInfo;LinearLayout rlChangePass;LinearLayout rlAddressBook;
LinearLayout rlWishList;LinearLayout rlOrderHistory;
private ActionBarDrawerToggle mDrawerToggle;
private DrawerLayout mDrawerLayout;
/**
 * mTitle holds the current screen title, while mDrawerTitle keeps the activity title captured at
 * creation for when the drawer is open.
 */
private CharSequence mTitle;
private CharSequence mDrawerTitle;
LinearLayout lvMenu;FrameLayout flLayout;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.user_menu_sliding);
	 mTitle = mDrawerTitle = getTitle();
	 rlAccountInfo=(LinearLayout)findViewById(R.id.relview_edit_Accout_info);
	 rlChangePass=(LinearLayout)findViewById(R.id.relview_change_pass);
	 rlAddressBook=(LinearLayout)findViewById(R.id.relview_modify_addressbook);
	 rlWishList=(LinearLayout)findViewById(R.id.relview_modify_wishlist);
	 rlOrderHistory=(LinearLayout)findViewById(R.id.relview_order_history);
	 
	 // Must be set before the first changeBackground call, which clears this row's background
	 // before highlighting the new one.
	 currentSelectedLLayout=rlAccountInfo;
	 rlAccountInfo.setOnClickListener(this);
	 rlChangePass.setOnClickListener(this);
	 rlAddressBook.setOnClickListener(this);
	 rlWishList.setOnClickListener(this);
	 rlOrderHistory.setOnClickListener(this);
	 lvMenu = (LinearLayout) findViewById(R.id.lv_menu);
	 flLayout=(FrameLayout)findViewById(R.id.frame_container);
	 DrawerLayout.LayoutParams params=(DrawerLayout.LayoutParams)flLayout.getLayoutParams();
	 // The content frame is sized to 80% of the screen width, truncated to an int; for example,
	 // 1080 px gives 864 px.
	 int width=(int) (getResources().getDisplayMetrics().widthPixels*0.8);
	 params.width=width;
		mDrawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		// A transparent scrim leaves the content behind the open drawer undimmed.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT) ;

	flLayout.setLayoutParams(params);
	getActionBar().setDisplayHomeAsUpEnabled(true);	
	getActionBar().setHomeButtonEnabled(true);
	// title color and action bar background
	int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	TextView yourTextView = (TextView) findViewById(titleId);
	if (yourTextView != null) yourTextView .setTextColor(Color.parseColor("#4E6A9F"));
	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
			R.drawable.ic_drawer, //nav menu toggle icon
			R.string.app_name, // nav drawer open - description for accessibility
			R.string.app_name // nav drawer close - description for accessibility
	) {
		@Override
		public void onDrawerClosed(View view) {			
			getActionBar().setTitle(mTitle);
			// Rebuilding the menu lets onPrepareOptionsMenu restore the search icon after the
			// drawer closes.
			invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
		}
		@Override
		public void onDrawerOpened(View drawerView) {
			getActionBar().setTitle(mDrawerTitle);
		}
	};
	mDrawerLayout.setDrawerListener(mDrawerToggle);	
	// On recreation with saved state, the framework restores the last fragment, so the default
	// screen is set up only on a first launch.
	if (savedInstanceState == null) {
		
		// on first time display view for first nav item
		changeBackground(rlAccountInfo);
		displayView(0,"Account Information");
		mDrawerLayout.openDrawer(lvMenu);
		
	}
}

@Override
public void setTitle(CharSequence title) {
	mTitle = title;
	getActionBar().setTitle(mTitle);
}

/**
 * Positions outside 0 to 4 create no fragment; the error is logged and the current content, title
 * and drawer stay as they are.
 */
private void displayView(int position, String title) {
	// update the main content by replacing fragments
	Fragment fragment = null;

	switch (position) {
	case 0:
		fragment = new ChangeAccountInformation();
		break;
	case 1:
		fragment = new ChangePassword();
		break;
	case 2:
		fragment = new ListAddressEntries();
		break;
	case 3:
		fragment = new ChangeWishlist();
		break;
	case 4:
		fragment = new OrderHistory();
		break;
		
	default:
		break;
	}

	if (fragment != null) {
		FragmentManager fragmentManager =getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.frame_container, fragment).commit();

		// update title, then close the drawer
		setTitle(title);
		mDrawerLayout.closeDrawer(lvMenu);
	} else {
		// error in creating fragment
		Log.e("MainActivity", "Error in creating fragment");
	}
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.relview_edit_Accout_info:	
		changeBackground(rlAccountInfo);
		displayView(0,getResources().getString(R.string.account_information));
		break;
	case R.id.relview_change_pass:	
		changeBackground(rlChangePass);
		displayView(1,getResources().getString(R.string.change_password));
		break;
	case R.id.relview_modify_addressbook:
		changeBackground(rlAddressBook);
		displayView(2,getResources().getString(R.string.address_book));
		break;
	case R.id.relview_modify_wishlist:
		changeBackground(rlWishList);
		displayView(3,getResources().getString(R.string.wishlist));
		break;
	case R.id.relview_order_history:
		changeBackground(rlOrderHistory);
		displayView(4,getResources().getString(R.string.order_history));
		break;

	default:
		break;
	}
	
	
}
/**
 * Static, so it outlives any one activity instance; each onCreate points it back at the new
 * layout's account-info row.
 */
public static LinearLayout currentSelectedLLayout;
/**
 * Clears the old highlight before colouring the new row, so only one row is highlighted; picking
 * the same row again clears it and then sets it back.
 */
private void changeBackground(LinearLayout layout){
	currentSelectedLLayout.setBackgroundResource(0);
	layout.setBackgroundColor(Color.parseColor("#55c892"));
	currentSelectedLLayout=layout;
}
//########################################options menu#######################################################
Menu menu;
@Override
public boolean onCreateOptionsMenu(Menu menu){
	Log.d(TAG, "oncreateMEnu");
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_shopping, menu);
    
    SearchManager searchManager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);
    this.menu=menu;
    SearchView searchView=(SearchView) menu.findItem(R.id.mnSearch).getActionView();
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    // When logged in, the login item reads "Logout" and the user item is shown with UNAME, which
    // ChangeAccountInformation updates after a name change.
    if(AppController.getInstance().isLogin){
    	menu.findItem(R.id.mnLogIn).setTitle("Logout");
    	MenuItem mnUser=menu.findItem(R.id.mnUser);
    	mnUser.setTitle(AppController.getInstance().UNAME);
    	mnUser.setVisible(true);
    		}
    getCartItems();
    
    return true;
}

 @Override
protected void onRestart() {
	 Log.d(TAG, "restart");
	// Refreshes the cart icon on return, since other screens may have changed the cart count.
	getCartItems();
	super.onRestart();
}
@Override
public boolean onOptionsItemSelected (MenuItem item)	{
	// The drawer toggle handles the home button first; all other items are checked one by one and
	// then passed to super.
	if (mDrawerToggle.onOptionsItemSelected(item)) {
        return true;
    }
       
    if (item.getItemId() == R.id.mnCart) {
        Intent i=new Intent(this, NavigationDrawer.class);
        i.putExtra("ACTIVITY_CODE", 15);
        startActivity(i); 
    }
    if (item.getItemId() == R.id.mnUser) {
    	// Starts a new UserAccount even when this screen is already showing.
    	startActivity(new Intent(getBaseContext(),UserAccount.class));
    }
    if (item.getItemId() == R.id.mnPreference) {
    	startActivity(new Intent(getBaseContext(),Preference.class));
    }
    if (item.getItemId() == R.id.mnAbout) {
    	startActivity(new Intent(getBaseContext(),AboutActivity.class));
    }
    if (item.getItemId() == R.id.mnContactUs) {
    	startActivity(new Intent(getBaseContext(),ContactUsActivity.class));
    }
    if (item.getItemId() == R.id.mnLogIn) {
       menu.findItem(R.id.mnLogIn);
        // Works as a toggle: it opens the login screen when logged out and calls doLogout when
        // logged in.
        if(!AppController.getInstance().isLogin){
        Intent i=new Intent(getBaseContext(), Login.class);
        startActivity(i);
        }else{
        	UserOperation uo=new UserOperation(this);
        	uo.doLogout();
        }
    }
    return super.onOptionsItemSelected(item);
}
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem searchViewMenuItem = menu.findItem(R.id.mnSearch);
	SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();
	// Finds the platform's search button by name so its icon can be swapped for the app's own.
	int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
	ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
	v.setImageResource(R.drawable.search);
	 return super.onPrepareOptionsMenu(menu);
}
/**
 * Relies on menu being set by onCreateOptionsMenu. Each check runs in turn, so the last match
 * wins: 3 gives cart3, 7 gives cart5plus, and 12 first gets cart5plus and then cart10plus. A
 * negative count matches nothing and leaves the icon unchanged.
 */
public void getCartItems(){
	
	int size=AppController.getInstance().cartItem;
	
	MenuItem itemCart= menu.findItem(R.id.mnCart);
	if(size==0)
	itemCart.setIcon(R.drawable.cart0);
	
	if(size==1)
		itemCart.setIcon(R.drawable.cart1);
	if(size==2)
		itemCart.setIcon(R.drawable.cart2);
	if(size==3)
		itemCart.setIcon(R.drawable.cart3);
	if(size==4)
		itemCart.setIcon(R.drawable.cart4);
	if(size==5)
		itemCart.setIcon(R.drawable.cart5);
	if(size>5)
		itemCart.setIcon(R.drawable.cart5plus);
	if(size>10)
		itemCart.setIcon(R.drawable.cart10plus);
}

@Override
protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// Syncs the drawer indicator after onCreate and any state restore have run, so the icon
	// matches whether the drawer is open.
	mDrawerToggle.syncState();
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Passes configuration changes on to the toggle so its indicator stays correct after changes
	// such as rotation.
	mDrawerToggle.onConfigurationChanged(newConfig);
}

}
