/*
 * Shows a product's name, validity and price, lets the user choose a payment channel, creates an
 * order on the server and passes its payment string to the Alipay or WeChat SDK. Control runs from
 * onCreate to ProductInfoAsyncTask, which fills the views and mGoodsId/mGoodsType. The pay button
 * then starts ProductOrderAsyncTask, which stores mPayInfo and calls doAlipay or doWeiXin. An
 * Alipay result returns through mPayHandler on the main thread; a success status starts
 * PayOrderSuccessAsyncTask, which closes the page. The instance fields carry state from each step
 * to the next, and the application-wide exitPayment flag lets other screens make this page finish
 * on its next resume.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.ProductInfoData;
import com.sydalor.data.ProductOrderData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.PayResult;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.DateUtil;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends BaseActivity
{
	/**
	 * Message.what codes switched on in mPayHandler; SDK_PAY_FLAG messages carry the raw Alipay
	 * result string in msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Rows of lv_pay in display order, so a list position is also an index here; Alipay starts
	 * selected and the item click listener keeps exactly one entry selected.
	 */
	private List<PayMethod> payMethod;

	private ProgressDialogLoader loader;
	private TextView tv_nameInfo, tv_validityInfo, tv_payMoneyInfo, tv_payMoneyInfo2, tv_originalMoneyInfo;
	private Button bu_pay;
	private ImageButton ib_back;
	private ListView lv_pay;

	/**
	 * Request parameters: mGoodsId and mGoodsType come from ProductInfoAsyncTask, mPrivateeduId
	 * from the intent, and the rest are set on the pay click.
	 */
	private String mPayType, mCreateSource, mCustomerId, mPrivateeduId, mGoodsId, mGoodsType;
	private String mPaySuccessInfo, mPayInfo; // 支付宝返回的支付结果信息、服务端返回的支付信息

	private IWXAPI api;

	/**
	 * Index of the chosen option, set on the pay click and read again when the order returns to
	 * pick which SDK to call.
	 */
	private int payId;

	/**
	 * Clears exitPayment before starting so a flag left set by an earlier payment does not close
	 * the new page in its first onResume.
	 */
	public static void actionStart(Context context, String privateeduId)
	{
		// 页面跳转时使用本方法
		SydalorApp.getInstance().exitPayment = false;
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("privateeduId", privateeduId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		initViews();
		initDatas();
		initClick();

		// Created before any click can reach doWeiXin, which needs api to be non-null.
		api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is reset before finishing so one request closes only one page.
		if (SydalorApp.getInstance().exitPayment)
		{
			SydalorApp.getInstance().exitPayment = false;
			finish();
		}
	}

	/**
	 * Fixes the ListView height to the sum of its rows so every option shows without scrolling.
	 * For example, two rows of 60px with a 1px divider give 60 + 60 + 1 * (2 - 1) = 121. Each row
	 * is built through the adapter and measured with unspecified size, so the adapter must already
	 * be set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params); // listView.getDividerHeight()获取子项间分隔符的高度
	}

	private void initViews()
	{
		// 绑定界面元素
		this.tv_nameInfo = (TextView) findViewById(R.id.textView_ProductInfo_nameInfo);
		this.tv_validityInfo = (TextView) findViewById(R.id.textView_ProductInfo_validityInfo);
		this.tv_payMoneyInfo = (TextView) findViewById(R.id.textView_ProductInfo_payMoney);
		this.tv_payMoneyInfo2 = (TextView) findViewById(R.id.textView_ProductInfo_payMoney2);
		this.tv_originalMoneyInfo = (TextView) findViewById(R.id.textView_ProductInfo_originalMoney);
		this.bu_pay = (Button) findViewById(R.id.button_ProductInfo_pay);
		this.ib_back = (ImageButton) findViewById(R.id.imageButton_ProductPay_back);


		this.lv_pay = (ListView) findViewById(R.id.listview_pay);
		payMethod = new ArrayList<>();
		// Starting with Alipay selected lets getPayId find a choice even if the user never taps
		// the list.
		payMethod.add(new PayMethod(R.drawable.ma, "支付宝支付", "Alipay", true));

		if (SydalorApp.getInstance().getCategoryId().equals("1"))
		{
			payMethod.add(new PayMethod(R.drawable.wx, "微信支付", "WeiXin", false));
		}

		final PayAdapter adapter = new PayAdapter(this, R.layout.view_pay, payMethod);
		lv_pay.setAdapter(adapter);
		lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Selects only the tapped row and clears the others; notifyDataSetChanged makes
				// getView redraw the radio images.
				int i = 0;
				for (PayMethod item : payMethod)
				{
					item.bSelected = (i == position);
					i++;
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Must come after setAdapter, since the measurement reads rows from the adapter.
		setListViewHeightBasedOnChildren(lv_pay);
	}

	private void initDatas()
	{
        this.mPrivateeduId = getIntent().getStringExtra("privateeduId");
		this.mCustomerId = ((SydalorApp) getApplication()).getCustomerId();

        // ProductInfoAsyncTask.onPostExecute dismisses this loader whether or not the request
        // returned data.
        this.loader = new ProgressDialogLoader(this);
        this.loader.show();

        // 请求商品信息
        new ProductInfoAsyncTask().execute();
	}

	private void initClick()
	{
		ClickListener clickListener = new ClickListener();
		this.bu_pay.setOnClickListener(clickListener);
		this.ib_back.setOnClickListener(clickListener);
	}

	/**
	 * PayTask.pay blocks until the user leaves the payment flow, so it runs on a worker thread.
	 * The raw result is kept in mPaySuccessInfo for PayOrderSuccessAsyncTask and is also posted to
	 * mPayHandler so toasts and tasks start on the main thread.
	 */
	private void doAlipay()
	{
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				mPaySuccessInfo = alipay.pay(mPayInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = mPaySuccessInfo;
				mPayHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and start
	 * AsyncTasks.
	 */
	private Handler mPayHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SDK_PAY_FLAG:
				{
					// Parses the string doAlipay put in msg.obj; setAllTabsFlag below runs for
					// every result status, not only on success.
					PayResult resultObj = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultStatus = resultObj.resultStatus;

					((SydalorApp) getApplication()).setAllTabsFlag();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000"))
					{
						Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						// The order-success request is sent only for "9000";
						// PayOrderSuccessAsyncTask finishes the page when it returns.
						PayActivity.this.loader.show();
						new PayOrderSuccessAsyncTask().execute();
					} else
					{
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000"))
						{
							Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else
						{
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

						}
					}
					break;
				}
				case SDK_CHECK_FLAG:
					Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Splits "key=value&key=value" into a map, e.g. "a=1&b=2" gives {a=1, b=2}. Only the text
	 * between the first and second '=' is kept as the value. A pair with no '=' or with nothing
	 * after it throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
	 */
	public static Map<String, String> getQueryMap(String query)
	{
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params)
		{
			String name = param.split("=")[0];
			String value = param.split("=")[1];
			map.put(name, value);
		}
		return map;
	}

	/**
	 * Checks that WeChat is installed and supports the payment API, then reads mPayInfo as a query
	 * string of order parameters and sends them as a PayReq. No handler in this class receives the
	 * WeChat result.
	 */
	private void doWeiXin()
	{
		if (!api.isWXAppInstalled())
		{
			Toast.makeText(PayActivity.this, "没有安装微信，请安装维修后重试",
					Toast.LENGTH_SHORT).show();
		}
		else if(!api.isWXAppSupportAPI()){
			Toast.makeText(PayActivity.this, "当前微信版本不支持支付功能，请选择其他支付方式",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			Map<String, String> MapData = getQueryMap(mPayInfo);

			String appId             = MapData.get("appId");
			String partnerId         = MapData.get("partnerId");
			String prepayId          = MapData.get("prepayId");
			String packageValue      = MapData.get("packageValue");
			String nonceStr          = MapData.get("nonceStr");
			String timeStamp         = MapData.get("timeStamp");
			String sign              = MapData.get("sign");

			// 构造微信支付请求
			final PayReq req = new PayReq();
			req.appId = appId;
			req.partnerId = partnerId;
			req.prepayId = prepayId;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = nonceStr;
			req.timeStamp = timeStamp;
			req.sign = sign;

			//invoke wx payment
			api.sendReq(req);
		}
	}

	/**
	 * Returns the position of the first selected option. With no selection it would return
	 * payMethod.size(), but the initial Alipay selection and the click listener always leave one
	 * selected.
	 */
	private int getPayId()
	{
		int i = 0;
		for (PayMethod item : payMethod)
		{
			if (item.bSelected)
			{
				break;
			}

			i++;
		}

		return i;
	}

	private class ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.imageButton_ProductPay_back:
					finish();
					break;
				case R.id.button_ProductInfo_pay:
					mCustomerId = ((SydalorApp) getApplication()).getCustomerId();
					payId       = getPayId();
					// payName ("Alipay" or "WeiXin") becomes the payType sent with the order
					// request.
					mPayType    = payMethod.get(payId).payName;
					mCreateSource = "Android";
					loader.show();
					// Uses mGoodsId and mGoodsType filled in by ProductInfoAsyncTask; they are
					// still null if that request has not returned or failed.
					new ProductOrderAsyncTask().execute();
					break;
				default:break;
			}
		}

	}



	/**
	 * Fetches product details for mPrivateeduId and mCustomerId. A null server response yields
	 * null, so onPostExecute leaves the views, mGoodsId and mGoodsType unset but still dismisses
	 * the loader.
	 */
	private class ProductInfoAsyncTask extends AsyncTask<String, Void, ProductInfoData>
	{
		@Override
		protected ProductInfoData doInBackground(String... params)
		{
			Map<String, Object> data = new HashMap<>();
			data.put("privateeduId", mPrivateeduId);
			data.put("customerId", mCustomerId);
			String result = RequestUrl.sendData("pay/getProductInfo.do", data);
			ProductInfoData object = null;
			if (result != null)
			{
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData     = returnData.getData();
				object                = JsonUtils.getObject(resultData, ProductInfoData.class);
			}

			return object;
		}

		@Override
		protected void onPostExecute(ProductInfoData result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				String expireTime  = DateUtil.getNextDay(result.getServiceDay());

				tv_nameInfo.setText(result.getName());
				tv_validityInfo.setText(expireTime);
				tv_payMoneyInfo.setText(result.getPayMoney());
				tv_payMoneyInfo2.setText(result.getPayMoney());
				tv_originalMoneyInfo.setText("￥" + result.getOriginalMoney());
				// setFlags replaces all paint flags rather than adding one, which is why
				// anti-aliasing is switched back on right after.
				tv_originalMoneyInfo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv_originalMoneyInfo.getPaint().setAntiAlias(true);// 抗锯齿

				mGoodsId   = result.getId();
				mGoodsType = result.getEduServiceType();
			}

			loader.dismiss();
		}
	}

	/**
	 * Creates an order on the server from the gathered fields and returns its payment string. If
	 * either the result or its pay info is null, the task only dismisses the loader.
	 */
	private class ProductOrderAsyncTask extends AsyncTask<String, Void, ProductOrderData>
	{
		protected ProductOrderData doInBackground(String... params)
		{
			Map<String, Object> data = new HashMap<>();
			data.put("goodsId"       , mGoodsId);
			data.put("customerId"    , mCustomerId);
			data.put("goodsType"     , mGoodsType);
			data.put("payType"       , mPayType);
			data.put("createSource"  , mCreateSource);
			String result = RequestUrl.sendData("pay/getProductOrder.do", data);

			ProductOrderData object = null;
			if (result != null)
			{
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData     = returnData.getData();
				object                = JsonUtils.getObject(resultData, ProductOrderData.class);
			}

			return object;
		}

		@Override
		protected void onPostExecute(ProductOrderData result)
		{
			super.onPostExecute(result);
			if (result != null && result.getPayInfo() != null)
			{

				mPayInfo = result.getPayInfo();

				// The option's logo drawable, not its name, selects the SDK; any other logo value
				// calls neither.
				PayMethod item = payMethod.get(payId);
				switch (item.logo)
				{
					case R.drawable.ma:
						doAlipay();
						break;
					case R.drawable.wx:
						doWeiXin();
						break;
				}

			}

			loader.dismiss();
		}
	}

	/**
	 * Sends the customer id, pay type and the raw Alipay result string kept by doAlipay, then
	 * closes the page.
	 */
	private class PayOrderSuccessAsyncTask extends AsyncTask<String, Void, ReturnData>
	{
		protected ReturnData doInBackground(String... params)
		{
			Map<String, Object> data = new HashMap<>();
			data.put("customerId"         , mCustomerId);
			data.put("createSource"       , mPayType);
			data.put("paySuccessInfo"     , mPaySuccessInfo);
			String result                 = RequestUrl.sendData("pay/payOrderSucess.do", data);

			ReturnData returnData = null;
			if (result != null)
			{
				returnData = ParseJsonUtils.parseJson(result);
			}

			return returnData;
		}

		@Override
		protected void onPostExecute(ReturnData result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				// A code other than 200 shows the server's message. The page closes in every case,
				// including a null response.
				if (result.getC() != 200)
				{
					Toast.makeText(PayActivity.this, result.getM(), Toast.LENGTH_SHORT).show();
				}
			}

			finish();
			loader.dismiss();
		}
	}

	/**
	 * One payment option: a logo drawable id that also selects the SDK, a display name, the
	 * payName sent to the server, and whether it is the current choice.
	 */
	public class PayMethod
	{
		public int logo;
		public String name, payName;
		public boolean bSelected;

		public PayMethod(int logo, String name, String payName, boolean bSelected)
		{
			this.logo      = logo;
			this.name      = name;
			this.payName   = payName;
			this.bSelected = bSelected;
		}
	}

	public class PayAdapter extends ArrayAdapter<PayMethod>
	{
		private int resourceId;

		public PayAdapter(Context context, int _resourceId, List<PayMethod> objects)
		{
			super(context, _resourceId, objects);

			resourceId = _resourceId;
		}

		/**
		 * Reuses convertView and its ViewHolder when one is passed, avoiding re-inflation and
		 * repeated findViewById. The radio image follows bSelected, so a data change redraws the
		 * choice. setListViewHeightBasedOnChildren passes null, so each measurement inflates a
		 * fresh row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			ViewHolder viewHolder;

			if (convertView == null)
			{
				// 未曾缓存 resourceId的内容
				view         = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder   = new ViewHolder();
				viewHolder.iv_logo  = (ImageView) view.findViewById(R.id.imageview_pay_logo);
				viewHolder.tv_title = (TextView) view.findViewById(R.id.textview_pay_title);
				viewHolder.iv_radio = (ImageView) view.findViewById(R.id.imageview_pay_radio);

				view.setTag(viewHolder);
			}
			else
			{
				view       = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			PayMethod v     = getItem(position);
			viewHolder.iv_logo.setImageResource(v.logo);
			viewHolder.tv_title.setText(v.name);
			viewHolder.iv_radio.setImageResource(v.bSelected ? R.drawable.radiopay_y : R.drawable.radiopay_n);

			return view;
		}

		class ViewHolder
		{
			ImageView iv_logo, iv_radio;
			TextView tv_title;
		}
	}
}
