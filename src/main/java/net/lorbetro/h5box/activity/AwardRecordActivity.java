/*
 * Shows the signed-in user's award records as a paged list loaded over HTTP. loadRecords builds
 * the request URL from the session token and page size, and adds the last shown record's id when
 * loadingMore is set. The reply comes back as MSG_LOAD. onMessage then closes the loading dialog
 * or the list's refresh indicator and passes the body to showRecords. showRecords parses the
 * records, fills or extends the adapter, and turns pull-to-load on only when a full page arrived.
 * onActivityResult changes one row's status after a REQUEST_CODE_AWARD result.
 */
package net.lorbetro.h5box.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.AwardRecordAdapter;
import net.lorbetro.h5box.model.BaseItem;
import net.lorbetro.h5box.model.Statistic;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.refresh.PullMode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

/**
 * Shows the user's award records as a list that loads one page at a time. Each page holds
 * HttpUtil.awardRecordPageSize records, and the next page starts after the last record already shown.
 */
public class AwardRecordActivity extends BaseActivity
{

	/**
	 * What-code handed to HttpUtil.getAsync, so the reply is routed back to the MSG_LOAD case of
	 * onMessage.
	 */
	private final static int MSG_LOAD = 100;
	
	private PullToRefreshListView listView;
	private TextView backButton;
	private AwardRecordAdapter adapter;
	/**
	 * Chooses between first-load and next-page behaviour in loadRecords, showRecords and
	 * onMessage. onMessage clears it after every reply, and loadRecords clears it when there is no
	 * network.
	 */
	boolean loadingMore;
	private LoadingDialog loadingDialog;
	
	/**
	 * Request code that onActivityResult checks before it updates a row.
	 */
	public final static int REQUEST_CODE_AWARD = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award_record);
		// The handler must exist before initViews, because initViews calls loadRecords and that
		// passes the handler to HttpUtil.getAsync.
		handler = new BaseActivityHandler(this);
        initViews();
	}
	
	private void initViews() {
        listView = (PullToRefreshListView)findViewById(R.id.listview_game);
        backButton = (TextView)findViewById(R.id.textview_back);
        TextView forwardButton = (TextView)findViewById(R.id.textview_forward);
        TextView titleView = (TextView)findViewById(R.id.textview_title);
        TextView prizeHeader = (TextView)findViewById(R.id.textview_1);
        TextView timeHeader = (TextView)findViewById(R.id.textview_2);
        TextView statusHeader = (TextView)findViewById(R.id.textview_3);
        
        helper.scaleText(backButton);
        helper.scaleText(titleView);
        helper.scaleText(prizeHeader);
        helper.scaleText(timeHeader);
        helper.scaleText(statusHeader);
        
        titleView.setText("中奖纪录");
        forwardButton.setVisibility(View.GONE);
        prizeHeader.setText("奖品");
        timeHeader.setText("时间");
        statusHeader.setText("状态");
        LayoutInflater inflater = getLayoutInflater();
		View emptyView = inflater.inflate(R.layout.listview_game_emptyview, null);
		TextView emptyTextView = (TextView) emptyView.findViewById(R.id.textview_empty);
		emptyTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.img_game_emptyview), null, null);
		emptyTextView.setText("暂无中奖纪录");
		helper.scaleText(emptyTextView);
		listView.setEmptyView(emptyView);
        // Paging stays off until showRecords sees a full first page.
        listView.setMode(PullMode.Mode.DISABLED);
        backButton.setOnClickListener(new AwardRecordBackClickListener(this));
        listView.setOnRefreshListener(new AwardRecordRefreshListener(this));
        loadRecords();
    }
	
	final void loadRecords(){
		
    	if (!HttpUtil.isNetworkConnected(this)) {
    		// Without network, a next-page attempt still has to close the list's refresh
    		// indicator, or it would stay open.
    		if (loadingMore){
    			listView.completeRefresh(false);
    			loadingMore = false;
    		}
    		showToastRes(R.string.http_no_connect);
		} else {
			// Only the first load shows the blocking dialog; a next-page load relies on the list's
			// own indicator. The dialog is created once and reused.
			if (!loadingMore) {
				if (loadingDialog == null) {
					loadingDialog = DialogFactory.createDialog(this, "数据加载中", true, false);
				}
				loadingDialog.show();
			}
			
			try {
				String url = HttpUtil.baseUrl + HttpUtil.apiPath + "turn_history_j.ss" + 
						"?uv=" + URLEncoder.encode(UserSession.sessionToken, "utf-8") +		
	    				"&pagesize=" + HttpUtil.awardRecordPageSize;
				
	    		// when loading the next page, continue after the last record shown
	    		if (loadingMore && adapter != null && adapter.getCount() > 0){
	    			// The paging key is the getId() value of the last record already in the
	    			// adapter.
	    			Statistic last = adapter.getItem(adapter.getCount() - 1);
	    			url += "&id=" + last.getId();
	    		}
	    		// No result is returned here; the response arrives later in onMessage under
	    		// MSG_LOAD.
	    		HttpUtil.getAsync(url, handler, MSG_LOAD, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showRecords(String result){
		// A null body leaves the list unchanged.
		if (result != null){
        	List<Statistic> records = new ArrayList<Statistic>();
        	ResponseParser parser = new ResponseParser();
			parser.parseTurns(result, records);
			// The first reply creates the adapter, a next-page reply appends to it, and any other
			// reply replaces its data.
			if (adapter == null) {
            	adapter = new AwardRecordAdapter(records, this);				
				listView.setAdapter(adapter);
			} else if (loadingMore){
				adapter.appendItems(records);
			} else {
				adapter.setData(records);
			}
			// A short page means there is nothing more to fetch. If the page size were 20, a reply
			// of 20 records enables PULL_FROM_END, while a reply of 7 disables paging.
			if (records.size() < HttpUtil.awardRecordPageSize){
				listView.setMode(PullMode.Mode.DISABLED);
             }
			else {
				listView.setMode(PullMode.Mode.PULL_FROM_END);
			}
        	
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_AWARD && data != null){
			// The -1 default makes a result without a position do nothing.
			int position = data.getIntExtra("position", -1);
			if (position > -1){
		    	BaseItem awardInfo = (BaseItem)data.getSerializableExtra("awardInfo");
		    	if (awardInfo != null){
		    		// An award of type 1 sets the row's status to 2. Any other type sets it to 1.
		    		if (awardInfo.getType() == 1){
		    			adapter.getItem(position).setStatus(2);
		    		} else {
		    			adapter.getItem(position).setStatus(1);
		    		}
		    	}
		    	// Runs even when no awardInfo came back.
		    	adapter.notifyDataSetChanged();
	    	}
		}
	}
	
	@Override
	protected void onMessage(Message msg){
		super.onMessage(msg);
		switch (msg.what) {
		case MSG_LOAD: {
			if (loadingMore) {
				// The success flag tells the list whether the next-page attempt worked.
				listView.completeRefresh(msg.arg1 == HttpUtil.resultSuccess);
			} else {
				loadingDialog.dismiss();
			}
			if (msg.arg1 == HttpUtil.resultSuccess) {
				showRecords((String) msg.obj);
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
			loadingMore = false;
		}
		break;
		}
	}
	
}
