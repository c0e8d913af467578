/*
 * A review form for one product inside the product drawer screen. Save posts the subject, comment,
 * star rating and product id together with the customer id, adding the session key when the user
 * is logged in. Cancel asks the host to close the fragment. The reply's "result" field decides
 * between a confirmation toast and the server's err_msg, shown through ErrorParser.
 */
package com.dratatec;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import org.apache.http.Header;
import org.json.JSONObject;

public class LeaveACommentActivity extends Fragment implements View.OnClickListener {

	private static String TAG = LeaveACommentActivity.class
			.getSimpleName();

	private EditText edt_comment, edt_subject;
	private RatingBar ratin_product;
	private ProgressDialog pDialog;
	/**
	 * The product id sent as item_id; it arrives through the constructor rather than through
	 * fragment arguments.
	 */
	private int ITEM_ID;

	public SingleProductDrawerActivity context;

	public LeaveACommentActivity(SingleProductDrawerActivity context, int ITEM_ID) {
		this.context = context;
		this.ITEM_ID=ITEM_ID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.leave_comment, container, false);

		edt_subject = (EditText) v.findViewById(R.id.editText_subject);
		edt_comment = (EditText) v.findViewById(R.id.editText_comment);
		ratin_product = (RatingBar) v.findViewById(R.id.ratinProduct);

		v.findViewById(R.id.btnComment_cancel).setOnClickListener(this);
		v.findViewById(R.id.btnComment_save).setOnClickListener(this);

		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnComment_cancel:
				context.finishCurrentFragment();
				break;
			case R.id.btnComment_save:
				// Only the comment is checked; an empty subject is still submitted.
				if(!edt_comment.getText().toString().equals(""))
					doComment();
				else
					new ErrorParser(context).showTextError("Your Name or Review are Required...");
				break;
			default:
				break;
		}
	}

	public void doComment() {

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Review.Add");
		// Guests send no session key but still send CustomerID.
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.getInstance().sessionKey);
		}
		params.put("item_id", ITEM_ID + "");
		params.put("content", edt_comment.getText().toString());
		// The float rating is sent as text, so 3.5 stars becomes "3.5".
		params.put("rating", ratin_product.getRating() + "");
		params.put("title", edt_subject.getText().toString());
		params.put("customer_id", AppController.getInstance().CustomerID);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post("https://store.example/kancart/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							String res = new String(response);
							JSONObject jobj=new JSONObject(res);
							// A reply without "result", or an error reply without info.err_msg,
							// throws JSONException. It is caught and printed, so the user sees no
							// message.
							if(jobj.getString("result").equals("success")) {
								Toast.makeText(context, " Review has been submitted to the webmaster for approval", 2000).show();
							} else {
								jobj=jobj.getJSONObject("info");
								new ErrorParser(context).showTextError(jobj.getString("err_msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						pDialog.show();
					}

					@Override
					public void onFinish() {
						pDialog.hide();
					}
				});
	}


}
