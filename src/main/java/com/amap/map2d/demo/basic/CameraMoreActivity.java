/*
 * Searches places for a typed keyword and returns the tapped one to the caller. Each text edit
 * runs loadMoreAddress, which empties the shared addressData list and queries AMap's REST
 * place-text search. The reply fills the list only if the field still holds the keyword that
 * request was sent for. The adapter reads the same ArrayList instance, so every clear or add is
 * followed by notifyDataSetChanged. Each POI object is flattened into a string map whose keys are
 * the JSON field names as received.
 */
package com.amap.map2d.demo.basic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.SearchAddressAdapter;
import com.dorlalor.business.restclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * More places for the map picker: searches places by the typed keyword and returns the tapped one
 * as "backaddress" (its name) and "location" ("lon,lat"), which CameraActivity forwards.
 */
public class CameraMoreActivity extends Activity {
	private ImageView iv_back;
	private EditText search_edit;
	private ListView addressList;
	private SearchAddressAdapter adapter;
	/**
	 * Backing list for the adapter, which holds this same instance; it is cleared and refilled in
	 * place, never replaced, so the list view keeps seeing it.
	 */
	private ArrayList<Map<String, String>> addressData = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_more_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		addressList = (ListView) findViewById(R.id.addressList);
		adapter = new SearchAddressAdapter(this, addressData);
		addressList.setAdapter(adapter);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// "name" and "location" are POI JSON fields copied verbatim in onSuccess; a POI
				// without them gives get() null, and a null extra is put.
				intent.putExtra("backaddress", addressData.get(position).get("name"));
				intent.putExtra("location", addressData.get(position).get("location"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a new keyword search.
				loadMoreAddress(search_edit.getText().toString().trim());
			}
		});
	}

	/**
	 * Same place search as CameraActivity's, with the typed keyword.
	 */
	private void loadMoreAddress(String key) {
		// Emptying first means a changed or cleared keyword never leaves the previous rows on
		// screen while the new request is in flight.
		addressData.clear();
		adapter.notifyDataSetChanged();
		// A blank keyword after trimming ends here, with the list already empty and no request
		// sent.
		if (key.equals("")) {
			return;
		}
		// Kept so the reply can be matched against the field's text at the time it arrives.
		final String requestKey = key;
		// Uri.encode percent-encodes the keyword so spaces or Chinese characters stay inside the
		// query value; page=1 asks only for the first result page.
		String url = getString(R.string.amap_rest_base) + "/v3/place/text?key=YOUR_AMAP_KEY&keywords=" + Uri.encode(key)
				+ "&city=沈阳&page=1";
		RestClient.asyGet(CameraMoreActivity.this, url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Drops late replies: typing "a" then "ab" sends two requests, and if the "a"
				// reply arrives last it is ignored because the field now reads "ab".
				if (!requestKey.equals(search_edit.getText().toString().trim())) {
					return;
				}
				// Cleared again because two accepted replies can share a keyword (type "a", delete
				// it, type "a" again), and without this both would append their rows.
				addressData.clear();
				try {
					JSONArray addressArray = response.getJSONArray("pois");
					for (int i = 0; i < addressArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject addressInfo = addressArray.getJSONObject(i);
						Iterator<String> iterator = addressInfo.keys();
						while (iterator.hasNext()) {
							String _key = String.valueOf(iterator.next());
							// optString stringifies every value, nested objects and arrays as JSON
							// text, and a JSON null as the text "null", which is blanked here so
							// it never shows.
							String _value = addressInfo.optString(_key);
							if (_value.equals("null"))
								_value = "";
							map.put(_key, _value);
						}
						addressData.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// When parsing fails partway, the POIs added before the failure stay in the
					// list and are shown, and then the error toast appears.
					adapter.notifyDataSetChanged();
					showError();
				}
			}

			// Failure with a non-JSON body.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showError();
			}

			// Failure with a JSON error body; both failure cases show the same toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showError();
			}
		});
	}

	private void showError() {
		Toast toast = Toast.makeText(CameraMoreActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
		// Bottom gravity with a 150 px y offset lifts the toast above the screen's lower edge.
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.show();
	}
}
