/*
 * Robolectric tests for the paid-paper flow. They log in a new user, open the locked list on the
 * main screen's fourth tab and tap a paper to reach PayActivity. They then pick a payment method
 * and check the toast, the orders in server.store and whether product "7" is unlocked. payScreen
 * calls loginNewUser and then predictedPapers, and keeps the customer id in a field that orders()
 * and unlocked() read, so those two give meaningful results only after payScreen. The status
 * PayTask reports is set per test before paying and reset after each one; the PayResult test needs
 * no screen at all.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sydalor.AppTestBase;
import com.sydalor.categoryId_1.R;
import com.sydalor.method.PayResult;
import com.sydalor.server.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class PayTest extends AppTestBase {
	/**
	 * Set only by payScreen. orders() and unlocked() filter by it, so calling them before
	 * payScreen compares against null.
	 */
	private String customerId;

	@After
	public void unpaid() {
		// Runs after every test, so a "9000" or "8000" set by one test cannot leak into the next
		// test's payment.
		PayTask.setResultStatus("6001");
	}

	/** Starts the app as the launcher does and opens the 考前押题 tab; returns its loaded list. */
	private ListView predictedPapers() {
		launch(SplashActivity.class, null);
		MainActivity main = launch(MainActivity.class, waitForStarted(MainActivity.class));
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Index 3 is the fourth tab. Without executePendingTransactions the tab's fragment would
		// not be attached yet, and findFragmentByTag on the next lines would find nothing or a
		// fragment without a view.
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		View tab = main.getSupportFragmentManager().findFragmentByTag("考前押题").getView();
		ListView list = (ListView) tab.findViewById(R.id.listView_question_bank_topic);
		// The adapter fills asynchronously. A count of 2 is the header row at position 0 plus one
		// paper row, which is why the paper is always addressed as row 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("考前押题卷一", ((TextView) row(list, 1).findViewById(R.id.textView_question_bank_topic_pay_title)).getText());
		return list;
	}

	/** Taps a paper of the locked list and opens the PayActivity it starts, loaded. */
	private PayActivity payScreen() throws Exception {
		customerId = loginNewUser();
		ListView list = predictedPapers();
		// While the papers are locked, the header shows the unlock offer at 98.00. The paid test
		// checks that the same header turns GONE once the user is entitled.
		View header = list.findViewById(R.id.ads_container);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("押题卷,考前冲刺,开通解锁全部试题", ((TextView) list.findViewById(R.id.textview_ads_detail)).getText());
		assertEquals("98.00", ((TextView) list.findViewById(R.id.text_ads_money)).getText());
		tapRow(list, 1);
		Intent intent = waitForStarted(PayActivity.class);
		// The paper row is tied to product "7", the same id unlocked() asks the store about.
		assertEquals("7", intent.getStringExtra("privateeduId"));
		PayActivity pay = launch(PayActivity.class, intent);
		// The product name appears only after the activity has loaded its product data, so waiting
		// for it keeps the price assertions from racing the load.
		waitFor(() -> text(pay, R.id.textView_ProductInfo_nameInfo).equals("会计从业全真题库"));
		return pay;
	}

	private void payWith(PayActivity pay, int method) {
		ListView methods = (ListView) pay.findViewById(R.id.listview_pay);
		// Position 0 is Alipay and 1 is WeChat, as the first test asserts. A row view is built
		// from the adapter because the list may not be laid out, and performItemClick needs a view
		// to pass along.
		methods.performItemClick(methods.getAdapter().getView(method, null, methods), method, method);
		click(pay, R.id.button_ProductInfo_pay);
	}

	private List<Store.Order> orders() {
		List<Store.Order> list = new ArrayList<>();
		// The store keeps orders of every customer across tests. Filtering by this test's user
		// makes get(0) the first order this user placed.
		for (Store.Order o : server.store.orders) {
			if (o.customerId.equals(customerId)) {
				list.add(o);
			}
		}
		return list;
	}

	private boolean unlocked() {
		return server.store.entitled(customerId, "7");
	}

	@Test
	public void lockedPapersOpenPayScreenAndUnpaidAlipayFails() throws Exception {
		PayActivity pay = payScreen();
		// Validity is shown as today plus 365 days in ISO form, for example 2-digit month and day
		// separated by dashes.
		assertEquals(LocalDate.now().plusDays(365).toString(), text(pay, R.id.textView_ProductInfo_validityInfo));
		assertEquals("98.00", text(pay, R.id.textView_ProductInfo_payMoney));
		assertEquals("98.00", text(pay, R.id.textView_ProductInfo_payMoney2));
		assertEquals("￥198.00", text(pay, R.id.textView_ProductInfo_originalMoney));
		ListView methods = (ListView) pay.findViewById(R.id.listview_pay);
		assertEquals(2, methods.getAdapter().getCount());
		assertEquals("支付宝支付", ((TextView) methods.getAdapter().getView(0, null, methods).findViewById(R.id.textview_pay_title)).getText());
		assertEquals("微信支付", ((TextView) methods.getAdapter().getView(1, null, methods).findViewById(R.id.textview_pay_title)).getText());

		// No status is set here, so this payment uses whatever PayTask currently reports. The test
		// expects the failure toast, one pending Alipay order, no unlock, and the pay screen left
		// open.
		payWith(pay, 0);
		waitForToast("支付失败");
		assertEquals("Alipay", orders().get(0).payType);
		assertEquals("pending", orders().get(0).status);
		assertFalse(unlocked());
		assertFalse(pay.isFinishing());

		// a new start still shows the lock, and the paper itself is refused
		tapRow(predictedPapers(), 1);
		waitForStarted(PayActivity.class);
		ExamActivity.actionStartPaper(app(), 4, "601");
		launch(ExamActivity.class, waitForStarted(ExamActivity.class));
		waitForToast("没有试题");
	}

	@Test
	public void weChatReportsNotInstalled() throws Exception {
		PayActivity pay = payScreen();
		payWith(pay, 1);
		waitForToast("没有安装微信，请安装维修后重试");
		assertEquals("WeiXin", orders().get(0).payType);
		assertFalse(unlocked());
	}

	@Test
	public void pendingAlipayResultKeepsTheLock() throws Exception {
		PayActivity pay = payScreen();
		// "8000" makes the app show the confirming toast while the order stays pending and the
		// papers stay locked.
		PayTask.setResultStatus("8000");
		payWith(pay, 0);
		waitForToast("支付结果确认中");
		assertEquals("pending", orders().get(0).status);
		assertFalse(unlocked());
	}

	@Test
	public void paidAlipayRecordsTheOrderAndUnlocksThePapers() throws Exception {
		PayActivity pay = payScreen();
		PayTask.setResultStatus("9000");
		payWith(pay, 0);
		// On "9000" the pay screen finishes itself. The toast is read only afterwards, as the
		// latest one shown.
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Store.Order order = orders().get(0);
		assertEquals("paid", order.status);
		// paySuccessInfo keeps the raw result string from the payment SDK. Passing it as the
		// message shows the actual value if the prefix check fails.
		assertTrue(order.paySuccessInfo, order.paySuccessInfo.startsWith("resultStatus={9000}"));
		assertTrue(unlocked());

		ListView list = predictedPapers();
		// Once entitled, the unlock header is hidden while the paper row stays at position 1.
		assertEquals(View.GONE, list.findViewById(R.id.ads_container).getVisibility());
		tapRow(list, 0); // the header row has no paper
		assertNull(nextStarted());
		tapRow(list, 1);
		Intent intent = waitForStarted(ExamActivity.class);
		assertEquals("601", intent.getStringExtra("paperId"));
		ExamActivity exam = launch(ExamActivity.class, intent);
		ViewPager pager = (ViewPager) exam.findViewById(R.id.vPager_QuestionsMain_content);
		// The pager has one page per question plus one extra page, hence 3 + 1 for this
		// three-question paper.
		waitFor(() -> pager.getAdapter().getCount() == 3 + 1);
		assertEquals("考前押题", text(exam, R.id.textView_QuestionsMain_title));
	}

	@Test
	public void payResultParsesTheAlipayString() {
		// PayResult takes each key={value} part, split on ";", and strips the braces. An empty {}
		// yields "", and nested quotes and "&" inside result are kept as they stand.
		PayResult r = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
		assertEquals("9000", r.resultStatus);
		assertEquals("", r.memo);
		assertEquals("partner=\"2088\"&success=\"true\"", r.result);
		r = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", r.resultStatus);
		assertEquals("用户中途取消", r.memo);
		assertEquals("", r.result);
	}
}
