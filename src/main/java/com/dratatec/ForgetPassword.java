/*
 * Password-reset screen: Send posts the typed email to the store server's forgot-password method
 * along with the current language and currency code, and Cancel closes the screen. A progress
 * dialog covers the request from onStart to onFinish, and the reply shows either a success toast
 * or the server's error text.
 */
package com.dratatec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPassword extends Activity implements View.OnClickListener
{

	private Button btn_forget_cancel;
	private Button btn_forget_send;
	private EditText et_forget_email;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		// Non-cancelable, so the user cannot dismiss it while a request runs; onFinish hides it
		// after both success and failure.
		pDialog.setCancelable(false);
		btn_forget_cancel = (Button) findViewById(R.id.button_cancel);
		btn_forget_send = (Button) findViewById(R.id.button_send);
		et_forget_email = (EditText) findViewById(R.id.edittext_forgetemail);
		btn_forget_cancel.setOnClickListener(this);
		btn_forget_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_cancel:
			{
				finish();
				break;
			}
			case R.id.button_send:
			{
				// Only an empty field is rejected; text made only of spaces is sent as typed.
				if (!(et_forget_email.getText().toString().equals("")))
				{
					RequestParams params = new RequestParams();
					params.put("method", "KanCart.User.Forgot.Password");
					params.put("email", et_forget_email.getText().toString());
					params.put("language", Const.strLanguage);
					params.put("currency", Const.strCurrencyCode);
					AppController.getInstance().client.post("http://store.example/kancart/index.php", params, new AsyncHttpResponseHandler()
					{

						@Override
						public void onStart()
						{
							// Initiated the request
							pDialog.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response)
						{
							try
							{
								String res = new String(response);
								JSONObject jobj = new JSONObject(res);
								Log.d("FPASSWORD", "res" + res);

								// On success only a toast is shown, and the screen stays open.
								if (jobj.getString("result").equals("success"))
								{
									Toast.makeText(ForgetPassword.this, "Password was send in your Email", 2000).show();
								}
								else
								{
									// Error replies carry their message in info.err_msg.
									jobj = jobj.getJSONObject("info");
									new ErrorParser(ForgetPassword.this).showTextError(jobj.getString("err_msg"));
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)

						{
						}

						@Override
						public void onFinish()
						{
							// Completed the request (either success or failure)
							pDialog.hide();
						}
					});
				}
				else
				{
					new ErrorParser(ForgetPassword.this).showTextError("A email was required ");
				}
			}

			// The send case has no break, so it falls into default, which only breaks.
			default:
			{
				break;
			}
		}
	}

}
