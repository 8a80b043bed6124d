/*
 * A search screen with a keyword box and a list of past keywords. Tapping the search icon, using
 * the keyboard's search action or tapping a history row all go through search. search moves the
 * keyword to the top of the in-memory list, cuts the list to HISTORY_SIZE, saves it and opens the
 * result screen. histories is the list given to SearchHistoryAdapter, and every change is followed
 * by notifyDataSetChanged. Saving writes the whole list as one JSON array string through
 * PrefsStore. History is read only once, when the view is first built.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.SearchResultActivity;
import net.lorbetro.h5box.adapter.SearchHistoryAdapter;
import net.lorbetro.h5box.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索页，有搜索框和搜索历史。搜索结果在SearchResultActivity中显示
 */
public class SearchFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener {

	/**
	 * The history is kept in the default prefs under this key, as a JSON array of keywords with
	 * the newest first.
	 */
	private static final String HISTORY_KEY = "search_history";
	/**
	 * Most keywords kept; the oldest is dropped beyond this.
	 */
	private static final int HISTORY_SIZE = 10;

	private View rootView;

	private EditText searchEdit;

	private SearchHistoryAdapter historyAdapter;
	private List<Object> histories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. On later calls it is only detached from its old
		// parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_search, container,
					false);

			initViews(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	private void initViews(View root) {
		TextView backView = (TextView) root.findViewById(R.id.textview_back);
		TextView forwardView = (TextView) root.findViewById(R.id.textview_forward);

		forwardView.setVisibility(View.GONE);
		backView.setVisibility(View.GONE);

		TextView titleView = (TextView) root.findViewById(R.id.textview_title);
		searchEdit = (EditText) root.findViewById(R.id.edittext_search);
		View searchButton = root.findViewById(R.id.imageview_search);
		TextView cleanView = (TextView) root.findViewById(R.id.clean_search);
		ListView historyList = (ListView) root.findViewById(R.id.listview_search);

		helper.scaleText(titleView);
		helper.scaleText(searchEdit);
		helper.scaleText(cleanView);
		titleView.setText("搜索");

		// Read only on the first build, since later onCreateView calls reuse rootView.
		histories = loadHistory();
		historyAdapter = new SearchHistoryAdapter(histories, getActivity());
		historyList.setAdapter(historyAdapter);

		searchEdit.setOnEditorActionListener(this);
		searchButton.setOnClickListener(this);
		cleanView.setOnClickListener(this);
		historyList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view id are ignored.
		switch (v.getId()) {
			case R.id.imageview_search:
				search(searchEdit.getText().toString());
				break;
			case R.id.clean_search:
				// Clearing also saves an empty array, so the history stays empty on the next load.
				histories.clear();
				historyAdapter.notifyDataSetChanged();
				saveHistory();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast holds because loadHistory and search only ever add Strings.
		String keyword = (String) historyAdapter.getItem(position);
		// The box shows the chosen keyword; search trims it again.
		searchEdit.setText(keyword);
		search(keyword);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the search action; other actions fall through to default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search(searchEdit.getText().toString());
			return true;
		}
		return false;
	}

	/**
	 * Puts the keyword at the top of the history, without a duplicate, and opens the result
	 * page with extra "keyword".
	 */
	private void search(String keyword) {
		// Trimming first makes " abc" and "abc" the same entry.
		keyword = keyword.trim();
		if (keyword.length() == 0) {
			showToast("请输入要搜索的游戏");
			return;
		}
		// remove(Object) drops the equal entry, so a repeat moves to the top instead of showing
		// twice: [a, b, c] with "b" becomes [b, a, c].
		histories.remove(keyword);
		histories.add(0, keyword);
		// Only the newest HISTORY_SIZE keywords are kept.
		while (histories.size() > HISTORY_SIZE) {
			// Removing from the end drops the oldest: a new keyword on a full list of 10 gives 11,
			// and one pass trims it back to 10.
			histories.remove(histories.size() - 1);
		}
		historyAdapter.notifyDataSetChanged();
		saveHistory();

		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		openActivity(SearchResultActivity.class, bundle);
	}

	/**
	 * A missing key gives an empty list.
	 */
	private List<Object> loadHistory() {
		List<Object> list = new ArrayList<Object>();
		String saved = new PrefsStore(getActivity()).getString(HISTORY_KEY, null);
		if (saved != null) {
			try {
				// A saved value that is not a JSON array throws here, and the list stays empty.
				JSONArray array = new JSONArray(saved);
				for (int i = 0; i < array.length(); i++) {
					// optString turns any non-string element into text.
					list.add(array.optString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private void saveHistory() {
		// Entries are written newest first, the same order loadHistory reads them back in.
		JSONArray array = new JSONArray();
		for (Object keyword : histories) {
			array.put(keyword);
		}
		new PrefsStore(getActivity()).putString(HISTORY_KEY, array.toString());
	}
}
