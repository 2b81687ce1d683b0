/*
 * Lets the user pick a city and then moves on to the main screen. On start, CitysDataAsyncTask
 * fetches the cities for the app's category, and cityHandler appends them to two parallel lists
 * shown by CityAdapter. Tapping a row marks it and records its name and id; OK sends the id
 * through UpdateCityDataAsyncTask. After a 200 reply the city is stored locally, and then the
 * screen either closes, when opened from settings, or runs SubjectsDataAsyncTask, which picks the
 * saved subject, sets it on SydalorApp and starts MainActivity with the subject list. Reply code
 * 205 from the subjects request opens the picker again.
 */
package com.sydalor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.CityData;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NoContentDialog;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.FirstScreenJsonDataUtils;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CityActivity extends BaseActivity {
	private ImageButton img_back;
	private Button btn_OK;
	private ListView list_city;
	/**
	 * cityNames and cityIds are parallel lists filled together in cityHandler, so index i in each
	 * refers to the same city; the adapter shows the names and the click listener reads both by
	 * position.
	 */
	private List<String> cityNames;
	private List<String> cityIds;

	private Map<String, Object> data;
	private CityAdapter cityAdapter;
	private Handler cityHandler;
	private Message message;
	private Message cityUmessage;
	/**
	 * cityName and cityId stay null until a row is tapped, and the OK button checks both before
	 * any update request is made.
	 */
	private String cityName;
	private String cityId;
	private Handler updateCityHandler;
	/**
	 * 1 when the screen was opened with the int extra setting equal to 1, otherwise 0, the default
	 * passed to getIntExtra; it decides whether the back button shows and what happens after a
	 * successful update.
	 */
	private int isFromSetting;
	private ImageView lastCheckedOption;
	private String name, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		initView();
		initDatas();
	}

	private void initDatas() {
		cityNames = new LinkedList<String>();
		cityIds = new LinkedList<String>();
		cityHandler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj is only ever a non-empty List<CityData>, since CitysDataAsyncTask sends
				// nothing for a null or empty result. Names and ids are appended, not replaced, so
				// the lists grow with each message.
				List<CityData> result = (List<CityData>) msg.obj;
				for (CityData cityData : result) {
					cityNames.add(cityData.getName());
					cityIds.add(cityData.getId());
				}
				cityAdapter.notifyDataSetChanged();
			}
		};
		cityAdapter = new CityAdapter();
		list_city.setAdapter(cityAdapter);
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cityAdapter.setSelectedPosition(position);
				// Invalidating makes the list rebuild its rows, so getView moves the check mark to
				// the new selectedPosition; the chosen name and id are then read by that same
				// position.
				cityAdapter.notifyDataSetInvalidated();
				cityName = cityNames.get(position);
				cityId = cityIds.get(position);
			}

		});
		// The request starts only after the adapter and cityHandler exist, because its
		// onPostExecute posts to cityHandler and the handler notifies cityAdapter.
		new CitysDataAsyncTask().execute();

	}

	private void initView() {
		img_back = (ImageButton) findViewById(R.id.imageButton_city_back);
		btn_OK = (Button) findViewById(R.id.btn_city_ok);
		list_city = (ListView) findViewById(R.id.lv_city);
		isFromSetting = getIntent().getIntExtra("setting", 0);
		// Without the settings flag the back button is hidden, so the only way forward from this
		// screen is choosing a city.
		if (isFromSetting != 1) {
			img_back.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "此项目需要先选择地区", Toast.LENGTH_SHORT)
					.show();
		}
		img_back.setOnClickListener(listener);
		btn_OK.setOnClickListener(listener);

	}

	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("HandlerLeak")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_city_back:

				finish();
				break;
			case R.id.btn_city_ok:
				// A city must be selected first; otherwise a dialog asks for one and no request is
				// made. The update reply is handled in UpdateCityDataAsyncTask.onPostExecute.
				if (cityName != null && cityId != null) {
					updateCityHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							int c = (Integer) msg.obj;
							if (c == 200) {
								new SubjectsDataAsyncTask().execute();

							} else if (c == 400) {
								Toast.makeText(CityActivity.this, "请先检查网络连接",
										Toast.LENGTH_SHORT).show();
							}
						};
					};
					new UpdateCityDataAsyncTask().execute();
				} else {
					new NoContentDialog(CityActivity.this, false).showDialog("请先选择城市");

				}

				break;

			default:
				break;
			}

		}

	};

	public class CityAdapter extends BaseAdapter {
		/**
		 * -1 means no row is selected, so no row shows the check mark until the first tap.
		 */
		private int selectedPosition = -1;// 选中的位置

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			return cityNames.size();
		}

		@Override
		public Object getItem(int position) {
			return cityNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, and its check image is VISIBLE only when
			// position equals selectedPosition; after tapping row 3, only row 3 shows it.
			// INVISIBLE keeps the image's space in the other rows.
			convertView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.view_city, null, true);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_city = (TextView) convertView
					.findViewById(R.id.city_name);
			viewHolder.iv_check = (ImageView) convertView
					.findViewById(R.id.cityTrue);
			convertView.setTag(viewHolder);
			if (selectedPosition == position) {
				viewHolder.iv_check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_check.setVisibility(View.INVISIBLE);
			}
			viewHolder.tv_city.setText(cityNames.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView tv_city;
			ImageView iv_check;
		}

	}

	public class CitysDataAsyncTask extends
			AsyncTask<Object, Object, List<CityData>> {

		@Override
		protected List<CityData> doInBackground(Object... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			// Cities are requested by the app's category id, and the JSON in the data field is
			// read as a list of CityData through Gson's TypeToken; a missing response leaves
			// cities null.
			String categoryId = ((SydalorApp) getApplication()).getCategoryId();
			// 上传data
			data.put("categoryId", categoryId);
			String result = RequestUrl
					.sendData("common/getAllSubjectsCity.do", data);
			List<CityData> cities = null;
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				Type type = new TypeToken<List<CityData>>() {
				}.getType();
				cities = JsonUtils
						.getObject(resultData, type);

			}
			return cities;
		}

		@Override
		protected void onPostExecute(List<CityData> result) {

			// Null or empty lists are dropped and the list stays blank; otherwise the list goes
			// through cityHandler to be added to the adapter's data.
			if (result != null && result.size() > 0) {
				Message msg = cityHandler.obtainMessage();
				msg.obj = result;
				cityHandler.sendMessage(msg);
			}

		}

	}

	public class UpdateCityDataAsyncTask extends
			AsyncTask<Object, Object, ReturnData> {

		@Override
		protected ReturnData doInBackground(Object... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", ((SydalorApp) getApplication()).getCustomerId());
			data.put("cityId", cityId);
			// The request is sent only when both the customer id and the selected city id are
			// non-null; otherwise null is returned and onPostExecute shows the network toast.
			if (((SydalorApp) getApplication()).getCustomerId() != null
					&& cityId != null) {
				String result = RequestUrl.sendData("customer/updatCustomerCity.do",
						data);
				if (result != null) {
					return ParseJsonUtils.parseJson(result);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			if (result != null) {
				int c = result.getC();
				// On 200 the city id is stored through UserInfo.setCity before leaving: from
				// settings the screen just closes, otherwise the subjects are loaded to continue
				// to MainActivity. Codes other than 200 and 400 show nothing.
				if (c == 200) {
					UserInfo.setCity(CityActivity.this, cityId);
					if (isFromSetting == 1) {
						finish();
					} else {
						new SubjectsDataAsyncTask().execute();
					}
				} else if (c == 400) {
					Toast.makeText(CityActivity.this, "请先检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CityActivity.this, "请先检查网络连接",
						Toast.LENGTH_SHORT).show();

			}

		}

	}

	public class SubjectsDataAsyncTask extends
			AsyncTask<Object, Object, List<FirstScreenJsonData>> {

		@Override
		protected List<FirstScreenJsonData> doInBackground(Object... params) {
			String customerId = ((SydalorApp) getApplication()).getCustomerId();
			String categoryId = ((SydalorApp) getApplication()).getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("categoryId", categoryId);
			// The subject list needs both the customer id and the category id; without either, or
			// without a response, null is returned.
			if (customerId != null && categoryId != null) {
				String result = RequestUrl.sendData(
						"common/getUserAllSubjects.do", data);
				if (result != null) {
					ReturnData returnData = ParseJsonUtils.parseJson(result);
					String resultData = returnData.getData();
					int c = returnData.getC();
					// Code 205 opens a new city picker and finishes this one instead of parsing,
					// then returns null; any other code is handed to FirstScreenJsonDataUtils
					// without further checks.
					if (c != 205) {
						return FirstScreenJsonDataUtils
								.parseJson(resultData);
					} else {
						Intent intent = new Intent(CityActivity.this,
								CityActivity.class);
						startActivity(intent);
						finish();

					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// 从配置文件中获取保存的科目ID
				String sId = UserInfo.getValue(CityActivity.this, "subjectId");
				// item falls back to 0, the first subject, when nothing is saved or nothing
				// matches, and with several matches the last one wins; a saved id 7 with subjects
				// 3, 7 and 9 gives item 1.
				int item = 0;
				if (!TextUtils.isEmpty(sId)) {
					for (int i = 0; i < result.size(); i++) {
						String s = result.get(i).getSubjectId();
						// 循环匹配，如果相同，赋值给item
						if (sId.equals(s)) {
							item = i;
						}
					}
				}
				((SydalorApp) getApplication()).setSubjectId(result.get(item)
						.getSubjectId());

				// MainActivity receives section 0, the chosen index and the whole list; the cast
				// to Serializable requires the list object returned by the parser to implement
				// Serializable.
				Intent intent = new Intent();
				// 设置为第0区域
				intent.putExtra("SectionNumber", 0);
				// 把选择的科目的下标通过Intent传递过去
				intent.putExtra("SubjectIndex", item);

				// 把查询到的科目信息通过Intent传递过去
				intent.putExtra("SubjectList", (Serializable) result);
				// 跳转到MainActivity
				intent.setClass(CityActivity.this, MainActivity.class);
				// 开始跳转
				startActivity(intent);
				// Passing 0 for both animations switches off the transition into MainActivity
				// before the picker finishes.
				overridePendingTransition(0, 0);
				CityActivity.this.finish();
			} else if (!isFinishing()) { // code 205 has already opened the city picker again
				Toast.makeText(CityActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
