/*
 * Lists the user's pay records and exchange records under two tabs that share one list view and
 * one adapter. Each tab keeps its own record list and has-more flag. loadData requests a page for
 * the current tab and passes the tab type as arg2, so onMessage files the reply under the tab it
 * was requested for, even if the user has switched tabs since. Later pages are requested with the
 * id of the last record already loaded. A first load shows a modal dialog, while a load-more
 * completes the pull and makes both tab buttons clickable again.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.TransactionAdapter;
import net.lorbetro.h5box.model.Event;
import net.lorbetro.h5box.model.Feedable;
import net.lorbetro.h5box.model.Feedback;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

public class TransactionActivity extends BaseActivity {

	private static final int MSG_LOAD = 100;
	/**
	 * The two type values also serve as the request tag that comes back in arg2.
	 */
	static final int TYPE_PAY = 200;
	static final int TYPE_EXCHANGE = 201;
	private TextView backView;
	private PullToRefreshListView listView;
	private RadioGroup tabGroup;
	RadioButton payRadio;
	RadioButton exchangeRadio;
	TransactionAdapter adapter;
	List<Feedable> payRecords;
	/**
	 * Stays null until the first exchange reply, which is why loadData and onMessage null-check
	 * it; payRecords is created in onCreate.
	 */
	List<Feedable> exchangeRecords;
	private LoadingDialog loadingDialog;
	boolean loadingMore;
	int currentType = TYPE_PAY;
	/**
	 * The has-more flags start true and are only ever set false here, when a short page arrives.
	 */
	private boolean hasMorePay = true;
	private boolean hasMoreExchange = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);
		this.handler = new BaseActivityHandler(this);
		payRecords = new ArrayList<Feedable>();
		initViews();
		// The first load runs with currentType as TYPE_PAY and loadingMore false, so it shows the
		// dialog and asks for the first page of pay records.
		loadData();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.textview_back);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		listView = (PullToRefreshListView) findViewById(R.id.listview_transaction);
		tabGroup = (RadioGroup) findViewById(R.id.radiogroup_transaction);
		payRadio = (RadioButton) findViewById(R.id.radiobutton_transaction_recharge);
		exchangeRadio = (RadioButton) findViewById(R.id.radiobutton_transaction_exchange);

		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(payRadio);
		helper.scaleText(exchangeRadio);
		titleView.setText("明细");
		forwardView.setVisibility(View.GONE);
		payRadio.setText("充值明细");
		exchangeRadio.setText("兑换明细");

		View emptyView = getLayoutInflater().inflate(
				R.layout.listview_game_emptyview, null);
		TextView emptyText = (TextView) emptyView
				.findViewById(R.id.textview_empty);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(R.drawable.img_game_emptyview),
				null, null);
		emptyText.setText("暂无账单数据");
		helper.scaleText(emptyText);
		listView.setEmptyView(emptyView);

		listView.setMode(Mode.DISABLED);
		// The adapter starts on payRecords because the pay tab is the default.
		adapter = new TransactionAdapter(payRecords, this);
		listView.setAdapter(adapter);

		backView.setOnClickListener(new TransactionBackListener(this));
		tabGroup.setOnCheckedChangeListener(new TransactionTabListener(this));
		listView.setOnRefreshListener(new TransactionRefreshListener(this));
	}

	final void loadData() {
		// Offline, a pending load-more is closed as failed and the tab buttons become clickable
		// again; an ordinary load only shows the toast.
		if (!HttpUtil.isNetworkConnected(this)) {
			showToastRes(R.string.http_no_connect);
			if (loadingMore) {
				loadingMore = false;
				payRadio.setClickable(true);
				exchangeRadio.setClickable(true);
				listView.completeRefresh(false);
			}
		} else {
			try {
				// The dialog is made once, on first use, and reused; a load-more shows the pull
				// footer instead.
				if (!loadingMore) {
					if (loadingDialog == null) {
						loadingDialog = DialogFactory.createDialog(this,
								"数据加载中", true, false);
					}
					loadingDialog.show();
				}
				String url = HttpUtil.baseUrl;
				url += HttpUtil.apiPath;
				if (currentType == TYPE_EXCHANGE) {
					url += "exchange_list_j.ss?uv="
							+ URLEncoder.encode(UserSession.sessionToken,
									"utf-8") + "&pagesize="
							+ HttpUtil.transactionPageSize;
					// For a load-more, the last loaded record's getId() value is sent as id, the
					// paging key.
					if (loadingMore && exchangeRecords != null
							&& exchangeRecords.size() > 0) {
						// The cast assumes that every exchange record is an Event; any other
						// Feedable there would throw a ClassCastException.
						url += "&id="
								+ ((Event) exchangeRecords.get(exchangeRecords
										.size() - 1)).getId();
					}
				} else {
					url += "pay_list_j.ss?uv="
							+ URLEncoder.encode(UserSession.sessionToken,
									"utf-8") + "&pagesize="
							+ HttpUtil.transactionPageSize;
					// Pay records use the same scheme, with getId() of the last record as id.
					if (loadingMore && payRecords != null
							&& payRecords.size() > 0) {
						url += "&id="
								+ ((Feedback) payRecords.get(payRecords.size() - 1))
										.getId();
					}
				}
				// currentType travels as arg2, so the reply names its tab regardless of what
				// currentType holds when it arrives.
				HttpUtil.getAsync(url, handler, MSG_LOAD, currentType);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pull-from-end is enabled only while the visible tab may still have more records; a tab that
	 * once got a short page stays disabled.
	 */
	final void updateLoadMode() {
		if ((currentType == TYPE_PAY && hasMorePay)
				|| (currentType == TYPE_EXCHANGE && hasMoreExchange)) {
			listView.setMode(Mode.PULL_FROM_END);
		} else {
			listView.setMode(Mode.DISABLED);
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_LOAD) {
			if (loadingMore) {
				payRadio.setClickable(true);
				exchangeRadio.setClickable(true);
				listView.completeRefresh(msg.arg1 == HttpUtil.resultSuccess);
			} else {
				// Any request that was not a load-more showed the dialog first, so it exists here.
				loadingDialog.dismiss();
			}
			if (msg.arg1 == HttpUtil.resultSuccess) {
				List<Feedable> records = new ArrayList<Feedable>();
				// 充值记录
				if (msg.arg2 == TYPE_PAY) {
					new ResponseParser().parseMoneyRecords(records,
							(String) msg.obj);
					// A load-more appends to the tab's list; any other load replaces it with the
					// new page.
					if (loadingMore && payRecords != null) {
						payRecords.addAll(records);
					} else {
						payRecords = records;
					}
					// A page shorter than HttpUtil.transactionPageSize means this tab has no more records.
					// For example, 4 records with a page size of 10.
					if (records.size() < HttpUtil.transactionPageSize) {
						hasMorePay = false;
					}
					// The adapter is switched only if this tab is still shown; otherwise the
					// records wait in payRecords until it is.
					if (currentType == TYPE_PAY) {
						adapter.setData(payRecords);
					}
				} else if (msg.arg2 == TYPE_EXCHANGE) {
					new ResponseParser().parseGameRecords(records,
							(String) msg.obj);
					if (loadingMore && exchangeRecords != null) {
						exchangeRecords.addAll(records);
					} else {
						exchangeRecords = records;
					}
					if (records.size() < HttpUtil.transactionPageSize) {
						hasMoreExchange = false;
					}
					if (currentType == TYPE_EXCHANGE) {
						adapter.setData(exchangeRecords);
					}
				}
				updateLoadMode();
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
			// Cleared after the records are stored, since the append and replace choices above
			// read it.
			loadingMore = false;
		}
	}
}
