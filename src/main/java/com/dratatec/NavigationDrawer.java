package com.dratatec;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.CategoryGetter;
import com.dratatec.PushNotification.RegisterPushNotification;
import com.dratatec.model.Category;
import com.dratatec.model.UserOperation;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The main screen. The content area shows one fragment at a time (home, a category, a
 * manufacturer's products or the cart); the left drawer lists the shop's categories.
 */
public class NavigationDrawer extends ActionBarActivity {

	private FragmentManager fragmentManager = getSupportFragmentManager();
	private DrawerLayout mDrawerLayout;
	private ListView lvCategories;
	private ActionBarDrawerToggle mDrawerToggle;
	// The category tree flattened in display order, and the names shown for it.
	private ArrayList<Category> categories = new ArrayList<Category>();
	private ArrayList<String> names = new ArrayList<String>();
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Its fragments are built from this screen, so a restored screen builds them anew below
		// instead of having the saved ones remade, which their constructors don't allow.
		super.onCreate(null);
		setContentView(R.layout.navigation_drawer);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lvCategories = (ListView) findViewById(R.id.lvCategories);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Category cat = categories.get(pos);
				setFragment(new ShopActivity(NavigationDrawer.this, cat.id_category,
						cat.categories, cat.name));
			}
		});

		// Every fragment goes on the back stack under the title it was shown with, so popping
		// the first one closes this screen and any other brings back its title.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				int count = fragmentManager.getBackStackEntryCount();
				if (count == 0) {
					finish();
				} else {
					setTitle(fragmentManager.getBackStackEntryAt(count - 1).getName());
				}
			}
		});

		// 15 opens the cart, 16 the category of a notification; without a code the home page.
		int code = getIntent().getIntExtra("ACTIVITY_CODE", 0);
		if (code == 15) {
			setFragment(new CartView(this));
		} else if (code == 16) {
			setFragment(new ShopActivity(this, getIntent().getStringExtra("CategoryID"), null, null));
		} else {
			setFragment(new MainActivity(this));
		}

		getCategories();
		new RegisterPushNotification(this).doRegistration();
	}

	public void setFragment(Fragment fragment) {
		fragmentManager.beginTransaction()
				.replace(R.id.frame_container, fragment)
				.addToBackStack(getTitle().toString()).commit();
		mDrawerLayout.closeDrawer(lvCategories);
	}

	public void setFragment(Fragment fragment, String title) {
		setTitle(title);
		setFragment(fragment);
	}

	/**
	 * Loads the category tree into the drawer.
	 */
	private void getCategories() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Category.Get");
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post("http://store.example/kancart/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						ArrayList<Category> tree = new CategoryGetter(NavigationDrawer.this)
								.getCategories(new String(responseBody));
						if (tree != null) {
							addCategories(tree, "");
							lvCategories.setAdapter(new ArrayAdapter<String>(NavigationDrawer.this,
									android.R.layout.simple_list_item_1, names));
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					}
				});
	}

	// Each category is followed by its children, indented one step further.
	private void addCategories(ArrayList<Category> tree, String indent) {
		for (Category cat : tree) {
			categories.add(cat);
			names.add(indent + cat.name);
			if (cat.categories != null) {
				addCategories(cat.categories, indent + "    ");
			}
		}
	}

	// set the cart menu icon according to the number of items in the cart
	public void setMenu() {
		int size = AppController.cartItem;

		if (menu != null) {
			MenuItem cartMenuItem = menu.findItem(R.id.mnCart);
			if (size == 0)
				cartMenuItem.setIcon(R.drawable.cart0);
			if (size == 1)
				cartMenuItem.setIcon(R.drawable.cart1);
			if (size == 2)
				cartMenuItem.setIcon(R.drawable.cart2);
			if (size == 3)
				cartMenuItem.setIcon(R.drawable.cart3);
			if (size == 4)
				cartMenuItem.setIcon(R.drawable.cart4);
			if (size == 5)
				cartMenuItem.setIcon(R.drawable.cart5);
			if (size > 5)
				cartMenuItem.setIcon(R.drawable.cart5plus);
			if (size > 10)
				cartMenuItem.setIcon(R.drawable.cart10plus);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_shopping, menu);

		this.menu = menu;
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.mnSearch).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		if (AppController.getInstance().isLogin) {
			menu.findItem(R.id.mnLogIn).setTitle("Logout");
			MenuItem mnUser = menu.findItem(R.id.mnUser);
			mnUser.setTitle(AppController.getInstance().UNAME);
			mnUser.setVisible(true);
		}
		setMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == R.id.mnCart) {
			setFragment(new CartView(this));
		}
		if (item.getItemId() == R.id.mnUser) {
			startActivity(new Intent(getBaseContext(), UserAccount.class));
		}
		if (item.getItemId() == R.id.mnPreference) {
			startActivity(new Intent(getBaseContext(), Preference.class));
		}
		if (item.getItemId() == R.id.mnAbout) {
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
		}
		if (item.getItemId() == R.id.mnContactUs) {
			startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
		}
		if (item.getItemId() == R.id.mnLogIn) {
			if (!AppController.getInstance().isLogin)
				startActivity(new Intent(getBaseContext(), Login.class));
			else
				new UserOperation(this).doLogout();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		// Login, logout and cart changes made on other screens show in the menu again.
		invalidateOptionsMenu();
		super.onRestart();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
}
