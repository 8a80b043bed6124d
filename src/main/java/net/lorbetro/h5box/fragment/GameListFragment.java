/*
 * Shows one category's games in a pull-to-refresh list, with a header showing the total count and
 * an empty view that animates while the first load is pending. GameCategoryFragment feeds it
 * through onGamesLoaded, with data from the cache or from the network. The two refresh listeners
 * set loading and refreshing before asking that fragment for data. refreshing picks between
 * appending a page (pull-up) and replacing the list (pull-down or first load). The first
 * successful network result of a fresh load is written to the cache with an expiry time.
 */
package net.lorbetro.h5box.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.GameAdapter;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.CacheManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

public class GameListFragment extends BaseFragment {
    /**
     * Null until the first successful parse. GameCategoryFragment uses hasAdapter() to skip
     * loading a page that already has data.
     */
    GameAdapter adapter;

    /**
     * The page position from the arguments. It is used for cache keys and passed back to
     * requestGames.
     */
    int type = 0;
    /**
     * True for pull-up loads, whose results are appended and never cached.
     */
    boolean refreshing;

    private PullToRefreshListView listView;

    private TextView countView;
    private TextView emptyTextView;

    private Drawable loadingDrawable;

    /**
     * Set by the refresh listeners and cleared in onGamesLoaded, so only one refresh request runs
     * at a time.
     */
    boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list view is the fragment's whole layout and is reused, like rootView in the other
        // fragments.
        if (listView == null) {
            listView = (PullToRefreshListView) inflater.inflate(
                    R.layout.fragment_game_list, container, false);

            if (getArguments() != null)
                this.type = getArguments().getInt("type", 0);

            initEmptyAndHeader();
        } else {
            ViewGroup parent = (ViewGroup) listView.getParent();
            if (parent != null) {
                parent.removeView(listView);
            }
        }

        return listView;
    }

    private void initEmptyAndHeader() {
        View emptyView = getActivity().getLayoutInflater().inflate(
                R.layout.listview_game_emptyview, null);

        emptyTextView = (TextView) emptyView.findViewById(R.id.textview_empty);
        helper.scaleText(emptyTextView);
        // Index 1 is the top compound drawable. Whether it is an animation decides both the
        // initial text and the start/stop calls below.
        loadingDrawable = emptyTextView.getCompoundDrawables()[1];

        if (loadingDrawable instanceof AnimationDrawable)
            emptyTextView.setText("努力加载中...");
        else
            emptyTextView.setText("还没有此类型的游戏");

        listView.setEmptyView(emptyView);

        View header = getActivity().getLayoutInflater().inflate(R.layout.listview_game_countview,
                null);
        countView = (TextView) header.findViewById(R.id.textview_count);
        helper.scaleText(countView);
        listView.getRefreshableView().addHeaderView(header);

        // Starts with only pull-down enabled. onGamesLoaded turns on pull-up once a full page
        // arrives.
        listView.setMode(Mode.PULL_FROM_START);

        listView.setOnItemClickListener(new GameListItemClickListener(this));
        listView.setOnRefreshListener(new GameListRefreshListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume until the first result replaces the drawable with a static image,
        // after which the check fails.
        if (loadingDrawable instanceof AnimationDrawable)
            ((AnimationDrawable) loadingDrawable).start();
    }

    public void onGamesLoaded(String data, boolean needCache) {

        // Ends the pull indicator only for requests started by a refresh listener. Null data
        // reports the refresh as failed.
        if (loading) {
            listView.completeRefresh(data != null);
            loading = false;
        }

        // After the first result, even a failed one, the empty view stops showing the loading
        // animation and shows the static "no games" state.
        if (loadingDrawable instanceof AnimationDrawable && getActivity() != null) {
            ((AnimationDrawable) loadingDrawable).stop();
            loadingDrawable = getActivity().getResources().getDrawable(
                    R.drawable.img_game_emptyview);
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(null, loadingDrawable,
                    null, null);
            emptyTextView.setText("还没有此类型的游戏");
        }

        if (data != null && getActivity() != null && listView != null) {
            List<GameInfo> games = new ArrayList<GameInfo>();

            // A return value of -1 or less means parsing failed. In that case the list is not
            // touched and nothing is cached.
            int timeSecond = new ResponseParser().parseGames(games, data);

            int count = new ResponseParser().parseCount(data);

            if (timeSecond > -1) {
                // The first successful result creates the adapter and sets the total count in the
                // header. Later results go through the existing adapter, and the count is not
                // updated.
                if (adapter == null) {
                    adapter = new GameAdapter(games, getActivity(), 1);
                    listView.setAdapter(adapter);
                    countView.setText("共" + count + "款游戏");
                } else {
                    if (refreshing)
                        adapter.appendItems(games);
                    else
                        adapter.setData(games);
                }

                // A page shorter than the page size is taken as the last one, so pull-up is turned
                // off. A full page turns it on for the next page.
                if (games.size() < HttpUtil.pageSize)
                    listView.setMode(Mode.PULL_FROM_START);
                else
                    listView.setMode(Mode.BOTH);
            }

            // needCache is true only for network data. Data read back from the cache passes
            // false, so reading it does not push the expiry forward.
            if (!refreshing && needCache && timeSecond > -1) {
                // The expiry is the server's seconds value in milliseconds added to the current
                // time. For example, 600 seconds gives an expiry 600,000 ms from now.
                new PrefsStore(getActivity()).putLong(
                        CacheManager.getListCacheKey(type), timeSecond * 1000
                                + System.currentTimeMillis());

                new CacheManager(getActivity()).saveData(
                        CacheManager.getListCacheKey(type), data);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingDrawable instanceof AnimationDrawable)
            ((AnimationDrawable) loadingDrawable).stop();
    }

    public boolean hasAdapter() {
        return adapter != null;
    }
}
