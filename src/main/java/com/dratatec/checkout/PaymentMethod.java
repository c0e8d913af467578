/*
 * Shows the payment methods passed in as a JSON array string, one radio-button row each, and hands
 * the chosen one back to the caller. onCreate reuses the delivery-method layout, retitles its
 * header and calls initPaymentMethod, which parses the "payment_methods" extra into a
 * MethodAdapter, stretches the list to the height of all its rows and wires the Next button. The
 * adapter keeps the selected index; onClick reads it and returns the selected method's raw JSON
 * text plus the trimmed comment as the activity result.
 */
package com.dratatec.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.R;
import com.dratatec.model.PaymentMethodModel;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;

public class PaymentMethod extends ActionBarActivity implements
		View.OnClickListener {

	private static String TAG = DeliveryMethod.class.getSimpleName();
	private ListView lv_method;
	private MethodAdapter adapter;
	private ProgressDialog pDialog;
	private EditText edt_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.delivery_method);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		TextView tv_header = (TextView) findViewById(R.id.tv_commentHeader);
		tv_header.setText(getResources().getString(
				R.string.select_payment_method__));
		edt_comment = (EditText) findViewById(R.id.shipping_comment);
		initPaymentMethod();
	}

	private void initPaymentMethod() {
		// Any failure here, such as a missing extra or malformed JSON, is only printed, and
		// because the Next listener is set last, that button then does nothing.
		try {
			String strMethods = getIntent().getStringExtra("payment_methods");
			lv_method = (ListView) findViewById(R.id.listview_deliveryMethod);
			adapter = new MethodAdapter(PaymentMethod.this, new JSONArray(
					strMethods));
			lv_method.setAdapter(adapter);
			// Must run after setAdapter, because the sizing reads the adapter back from the list.
			getListViewSize(lv_method);
			findViewById(R.id.next).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// The result carries the selected element's JSON string under "SelectedPaymentMethod", or
		// null if it can't be read, and the comment text under "Comments".
		if (v.getId() == R.id.next) {
			Toast.makeText(PaymentMethod.this, "Successfully ..", 2000).show();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("SelectedPaymentMethod",
					adapter.getSelectionMethod());
			returnIntent.putExtra("Comments", edt_comment.getText().toString()
					.trim());
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Sets the list to a fixed height so every row shows without the list scrolling on its own.
	 * For example, three rows measuring 48 px with a 2 px divider give 144 + 2 × 2 = 148 px.
	 */
	private static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null)
			return;

		// measure every row to get the total height of the list
		int totalHeight = 0;
		int size = myListAdapter.getCount();
		for (int i = 0; i < size; i++) {
			View listItem = myListAdapter.getView(i, null, myListView);
			// Both specs of 0 mean UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);
			Log.d("view " + i + " size",
					String.valueOf(listItem.getMeasuredHeight()));
			totalHeight += listItem.getMeasuredHeight();
		}
		// give the list view the full height of its rows and dividers
		Log.d("height of listItem:", String.valueOf(totalHeight));
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight
				+ (myListView.getDividerHeight() * (size - 1));
		myListView.setLayoutParams(params);
	}

	public class MethodAdapter extends BaseAdapter {

		private JSONArray methods;
		private Context context;
		/**
		 * Index of the checked row; it starts at 0, so the first method is returned if the user
		 * never taps one.
		 */
		int selectposition = 0;
		private ObjectMapper objectMapper;

		public MethodAdapter(Context context, JSONArray methods) {
			this.context = context;
			this.methods = methods;
			objectMapper = new ObjectMapper();
		}

		@Override
		public int getCount() {
			return methods.length();
		}

		/**
		 * Returns the JSON text of the element at the selected index, not a parsed model.
		 */
		public String getSelectionMethod() {
			String s = null;
			try {
				s = methods.getString(selectposition).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		public PaymentMethodModel getItem(int pos) {
			PaymentMethodModel model = null;
			try {
				model = objectMapper.readValue(methods.getString(pos),
						PaymentMethodModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return model;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater
					.inflate(R.layout.single_delivery_method, null, false);
			final PaymentMethodModel pMethod = getItem(position);
			RadioButton rbutton = (RadioButton) v.findViewById(R.id.rdo_method);
			// The checked state is set before the listener is attached, so this initial check
			// doesn't fire it.
			rbutton.setChecked((position == selectposition) ? true : false);
			rbutton.setText(pMethod.name);
			rbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking any radio makes its row the selection, and the full redraw then
					// unchecks every other row, which keeps exactly one row checked.
					selectposition = position;
					notifyDataSetChanged();
				}
			});
			return v;

		}
	}
}
