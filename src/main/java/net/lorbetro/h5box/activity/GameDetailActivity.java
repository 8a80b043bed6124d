/*
 * Shows one game's detail screen: a header with icon, name, player count and score, above a list
 * that switches between an info tab, a comment tab and a rank tab. The game comes from the
 * launching intent, or is fetched by id when absent, and that reply rebuilds the adapter and the
 * header. Tab switches and network replies all arrive as handler messages in onMessage. loadData
 * builds each request from tabType and the loading flag, and onMessage reads the same two values
 * to decide whether a page replaces or extends the cached list. Comment and rank lists are kept
 * after their first load, so returning to a tab reuses them.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.GameDetailAdapter;
import net.lorbetro.h5box.model.Comment;
import net.lorbetro.h5box.model.Contact;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.model.Notice;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.LoginLauncher;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.PinnedHeaderHost;
import net.lorbetro.h5box.view.PromptDialog;
import net.lorbetro.h5box.view.ShareMenu;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshPinnedSectionListViewListView;

/**
 * 游戏详情
 *
 */
public class GameDetailActivity extends BaseActivity {

    /**
     * Handler message codes. MSG_NETWORK_RESULT carries the result code in arg1, the tab that made
     * the request in arg2 and the response text in obj.
     */
    public static final int MSG_GAME_INFO = 101;
    public static final int MSG_TAB_COMMENT = 102;
    public static final int MSG_TAB_RANK = 103;
    public static final int MSG_NETWORK_RESULT = 104;
    public static final int MSG_WRITE_COMMENT = 105;

    /**
     * Tab ids. tabType holds one of them, and the same value is sent with each request so the
     * reply is routed to the right list.
     */
    public static final int TAB_INFO = 1;
    public static final int TAB_COMMENT = 2;
    public static final int TAB_RANK = 3;

    /**
     * Request code for the comment screen. A RESULT_OK reply with this code inserts the new
     * comment at the top of the list.
     */
    public static final int REQUEST_COMMENT = 300;
    /**
     * Cap on rank entries. Once the rank list holds this many, paging stops.
     */
    private static final int MAX_RANK_COUNT = 100;


    private TextView backView;
    private TextView forwardView;
    RelativeLayout shortcutLayout;
    private FrameLayout writeCommentLayout;

    TextView likeView;
    private TextView shortcutView;
    private TextView gameNameView;
    private TextView onlineNumberView;
    private TextView gradeView;
    private AsyncImageView headImage;
    private RatingBar ratingBar;
    private Button inButton;


    /**
     * Current tab. loadData reads it to choose the endpoint and the loading text, so it must be
     * set before each call.
     */
    int tabType;
    private int gameId;
    boolean flinging;
    boolean liked;

    private PullToRefreshPinnedSectionListViewListView pullRefreshView;
    PinnedHeaderHost listView;
    private GameDetailAdapter adapter;

    GameInfo gameInfo;
    /**
     * Backing list for the info tab, holding the loaded GameInfo.
     */
    private List<Object> gameInfoList;
    /**
     * Stays null until the comment tab is first loaded. A null list is what makes a tab switch
     * trigger a fetch; an empty but loaded list is reused as is.
     */
    private List<Object> commentList;
    private List<Object> rankList;
    Contact shareInfo;

    /**
     * Cleared when a page comes back shorter than the page size, and never set again. From then
     * on, re-entering the tab keeps pull paging disabled.
     */
    private boolean canLoadMoreComments = true;
    private boolean canLoadMoreRanks = true;

    ShareMenu shareMenu;

    private GestureDetector gestureDetector;

    PromptDialog shortcutDialog;
    private LoadingDialog progressDialog;

    private GestureDetector.SimpleOnGestureListener gestureListener;

    View.OnClickListener clickListener = new GameDetailClickListener(this);

    private View pinnedView;
    /**
     * When true, the next request is a continuation: no loading dialog is shown, the URL carries a
     * cursor taken from the last item, and the reply is appended. onMessage resets it after every
     * result, and loadData resets it when the connectivity check fails.
     */
    boolean loading;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avtivity_game_detail);


        Intent intent = getIntent();

        // Either a full GameInfo or just its id may come in; a missing id falls back to 0.
        if (intent != null) {
            gameInfo = (GameInfo) intent.getSerializableExtra("gameinfo");
            gameId = intent.getIntExtra("gameid", 0);
        }


        // The handler must exist before loadData runs, because the async reply is posted to it.
        handler = new BaseActivityHandler(this);

        // TAB_INFO is set before loadData so that the first request fetches the game itself by
        // gameId.
        tabType = TAB_INFO;
        gestureListener = new GameDetailFlingListener(this);
        gestureDetector = new GestureDetector(this, gestureListener);

        gameInfoList = new ArrayList<Object>();

        // Without a passed game, the header and adapter stay empty until the info reply arrives
        // and onMessage rebuilds them.
        if (gameInfo == null) {
            loadData();
        } else {

            gameInfoList.add(gameInfo);

            initShareInfo(gameInfo);
        }

        initViews();

        com.umeng.a.f.b(this, "h5_events_gameinfo");

    }

    /**
     * A Contact is used as the share payload: the title plus a suffix, the intro, the icon and
     * the share link with the game id. With a null gameInfo the Contact stays empty.
     */
    private void initShareInfo(GameInfo gameInfo) {
        shareInfo = new Contact();

        if (gameInfo != null) {
            shareInfo.setTitle(gameInfo.getName() + "(点开就玩)");
            shareInfo.setContent(gameInfo.getIntro());
            shareInfo.setImageUrl(gameInfo.getIcon());

            shareInfo.setTargetUrl("http://games.example/getsomedata/share.ss?gid="
                    + gameInfo.getId());

        }
    }

    /**
     * 初始化头部
     */
    private void initViews() {

        backView = (TextView) findViewById(R.id.textview_back);
        forwardView = (TextView) findViewById(R.id.textview_forward);
        TextView titleView = (TextView) findViewById(R.id.textview_title);

        pullRefreshView = (PullToRefreshPinnedSectionListViewListView) findViewById(R.id.pinnedsection_listview_game_detail);
        listView = (PinnedHeaderHost) pullRefreshView.getRefreshableView();

        shortcutLayout = (RelativeLayout) findViewById(R.id.relativelayout_shortcut);

        likeView = (TextView) findViewById(R.id.textview_like);
        shortcutView = (TextView) findViewById(R.id.textview_shortcut);


        FrameLayout likeLayout = (FrameLayout) findViewById(R.id.framelayout_like);
        FrameLayout shortcutButtonLayout = (FrameLayout) findViewById(R.id.framelayout_shortcut);

        TextView writeCommentView = (TextView) findViewById(R.id.textview_write_comment);

        writeCommentLayout = (FrameLayout) findViewById(R.id.framelayout_write_comment);

        helper.scaleText(backView);
        helper.scaleText(forwardView);
        helper.scaleText(titleView);

        helper.scaleText(likeView);
        helper.scaleText(shortcutView);
        helper.scaleText(writeCommentView);

        // One listener instance handles every clickable view here and in the header.
        backView.setOnClickListener(clickListener);
        forwardView.setOnClickListener(clickListener);

        likeLayout.setOnClickListener(clickListener);
        shortcutButtonLayout.setOnClickListener(clickListener);

        writeCommentView.setOnClickListener(clickListener);

        // Paging starts disabled because the info tab has nothing to page; the tab messages switch
        // it per tab.
        pullRefreshView.setMode(Mode.DISABLED);

        // The header is added before any adapter is attached.
        initHeader();

        pinnedView = findViewById(R.id.relativelayout_pinned);

        // With no game yet, the adapter is left unset here. It is created when the info reply
        // arrives, since it needs the grade suffix and the id.
        if (gameInfo != null) {
            adapter = new GameDetailAdapter(gameInfoList, this,
                    handler, gameInfo.getGradeSuffix(), pinnedView, gameInfo
                    .getId());

            listView.setAdapter(adapter);
        }

        listView.setVerticalScrollBarEnabled(false);

        pullRefreshView
                .setOnRefreshListener(new GameDetailRefreshListener(this));
    }

    /**
     * 初始化头部的信息
     */
    private void initHeader() {

        View headerView = getLayoutInflater().inflate(
                R.layout.common_game_introduction, null);

        gameNameView = (TextView) headerView.findViewById(R.id.textview_game_name);
        onlineNumberView = (TextView) headerView.findViewById(R.id.textview_game_online_number);
        gradeView = (TextView) headerView.findViewById(R.id.textview_game_grade);
        headImage = (AsyncImageView) headerView.findViewById(R.id.async_imageview_game_head);
        ratingBar = (RatingBar) headerView.findViewById(R.id.ratingbar_game_grade);

       inButton = (Button) headerView
                .findViewById(R.id.button_game_in);

        helper.scaleText(gameNameView);
        helper.scaleText(onlineNumberView);
        helper.scaleText(gradeView);
        helper.scaleText(inButton);
        headImage.setInDensity(432);

        // Fills the header now if the game is already known; onMessage calls bindHeaderData again
        // after fetching it.
        bindHeaderData();

        inButton.setOnClickListener(clickListener);

        listView.addHeaderView(headerView);

    }

    /**
     * 加载头部数据
     */
    private void bindHeaderData() {

        // Does nothing while gameInfo is null. The score fills both the star bar and the text
        // beside it.
        if (gameInfo != null) {

            headImage.setUrl(gameInfo.getIcon());

            gameNameView.setText(gameInfo.getName());
            onlineNumberView.setText(gameInfo.getUsers() + "人在玩");
            ratingBar.setRating(gameInfo.getScore());
            gradeView.setText(gameInfo.getScore() + "");
        }
    }

    /**
     * 加载网络数据
     */
    final void loadData() {

        boolean networkState = HttpUtil.isNetworkConnected(this);

        // Without a connection only a toast is shown, and an open load-more is ended as failed so
        // the pull indicator stops.
        if (networkState) {

            // The dialog is shown only for the first load of a tab; a load-more relies on the pull
            // indicator instead. The dialog is created once, and its text is switched to match
            // tabType.
            if (!loading) {

                if (progressDialog == null) {
                    progressDialog = DialogFactory.createDialog(this, "正在加载游戏介绍", true, false);
                }

                if (tabType == TAB_COMMENT) {
                    progressDialog.setMessage("正在加载评论");
                } else if (tabType == TAB_RANK) {
                    progressDialog.setMessage("正在加载排行榜");
                } else if (tabType == TAB_INFO) {
                    progressDialog.setMessage("正在加载游戏介绍");
                }

                progressDialog.show();

            }

            // The endpoint depends on tabType. The same tabType is passed through getAsync and
            // comes back as arg2, so onMessage knows which list the reply belongs to.
            String url = HttpUtil.baseUrl + HttpUtil.apiPath;

            if (tabType == TAB_COMMENT) {
                url += "game_comment_j.ss?gameid=" + gameInfo.getId()
                        + "&action=list&pagesize=" + HttpUtil.commentPageSize;

                // On load-more, the id of the last loaded comment is sent so the server continues
                // after it.
                if (loading && commentList != null && commentList.size() > 0) {
                    Comment comment = (Comment) commentList
                            .get(commentList.size() - 1);
                    url += "&id=" + comment.getId();
                }

            } else if (tabType == TAB_RANK) {
                url += "game_top_j.ss?gameid=" + gameInfo.getId()
                        + "&pagesize=" + HttpUtil.rankPageSize;

                // Rank load-more sends the last entry's score and a page index computed from the
                // list size by integer division. With a page size of 20 and 40 entries loaded,
                // pageindex is 40 / 20 + 1 = 3.
                if (loading && rankList != null && rankList.size() > 0) {
                    Notice rank = (Notice) rankList.get(rankList.size() - 1);
                    url += "&score=" + rank.getScore();
                    url += "&pageindex=" + (rankList.size() / HttpUtil.rankPageSize + 1);
                }

                // A logged-in user's session token is URL-encoded and appended; if encoding
                // throws, the request goes out without it.
                if (UserSession.isLoggedIn()) {
                    try {
                        url += "&uv=" + URLEncoder.encode(UserSession.sessionToken, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            } else if (tabType == TAB_INFO) {

                // The info request uses gameId from the intent, not gameInfo, which may still be
                // null.
                url += "game_j.ss?gid=" + gameId;
            }

            HttpUtil.getAsync(url, handler,
                    MSG_NETWORK_RESULT, tabType);

        } else {

            showToastRes(R.string.http_no_connect);

            if (loading) {
                loading = false;
                pullRefreshView.completeRefresh(false);
            }
        }
    }

    /**
     * 添加快捷方式到桌面
     */
    final void addShortcut() {

        // Asks the launcher, by broadcast, to pin a shortcut whose intent opens the game's runtime
        // activity directly.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 不允许重复创建
        intent.putExtra("duplicate", false);

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameInfo.getName());

        Bitmap bitmap = headImage.getBitmap();

        int iconSize = helper.getIconSize();

        Bitmap bitmapIcon = null;

        // Only icons wider than iconSize are scaled, to a square of iconSize. For example, a
        // 192-pixel icon with iconSize 96 becomes 96 by 96, while a 64-pixel one or a null bitmap
        // is passed as is.
        if (bitmap != null && bitmap.getWidth() > iconSize) {
            bitmapIcon = Bitmap.createScaledBitmap(bitmap, iconSize,
                    iconSize, true);

            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmapIcon);
        } else {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        }

        // The target activity is picked from getRuntime, and the same value is also passed as
        // "coretype".
        Intent shortcutIntent = new Intent(getApplicationContext(),
                GameConfig.getActivityClass(gameInfo.getRuntime()));

        shortcutIntent.putExtra("orientation", gameInfo.getOrientation());
        shortcutIntent.putExtra("url", gameInfo.getUrl());
        shortcutIntent.putExtra("icon", gameInfo.getIcon());
        shortcutIntent.putExtra("gamename", gameInfo.getName());
        shortcutIntent.putExtra("gameid", gameInfo.getId());
        shortcutIntent.putExtra("intro", gameInfo.getIntro());
        shortcutIntent.putExtra("shortcut", true);
        shortcutIntent.putExtra("free", gameInfo.getFree());
        shortcutIntent.putExtra("coretype", gameInfo.getRuntime());

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        sendBroadcast(intent);

        // The success toast is shown as soon as the broadcast is sent; no reply from the launcher
        // is awaited.
        showToast("添加快捷方式成功");

        // Only the scaled copy made here is recycled, once the intent has been sent; the header's
        // bitmap is left to headImage.
        if (bitmapIcon != null) {
            bitmapIcon.recycle();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch is fed to the fling detector first and its result is ignored, so gesture
        // detection never stops normal dispatch to the views.
        gestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // A comment written on the comment screen is put at the top of the current adapter data
        // without reloading the list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_COMMENT) {

            Serializable comment = data.getSerializableExtra("commentinfo");

            adapter.insertItem(comment, 0);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 接受异步信息
     */
    @Override
    protected void onMessage(Message msg) {

        super.onMessage(msg);

        switch (msg.what) {

            // Switching to the info tab reuses the stored game, turns paging off and swaps the
            // bottom bar from write-comment back to shortcut.
            case MSG_GAME_INFO:

                pullRefreshView.setMode(Mode.DISABLED);

                tabType = TAB_INFO;
                shortcutLayout.setVisibility(View.VISIBLE);
                writeCommentLayout.setVisibility(View.GONE);

                listView.setVerticalScrollBarEnabled(false);

                adapter.setData(gameInfoList);

                // Once the list is scrolled past position 1, it is set to position 2 so the new
                // tab's data starts from its top instead of an old scroll offset. Nearer the top,
                // the position is kept.
                if (listView.getFirstVisiblePosition() > 1) {
                    listView.setSelection(2);
                }

                break;

            case MSG_WRITE_COMMENT:

                // go to write comment page
                if (UserSession.isLoggedIn()) {

                    Intent intent = new Intent(this, CommentActivity.class);

                    intent.putExtra("gameid", gameInfo.getId());

                    startActivityForResult(intent, REQUEST_COMMENT);

                } else {

                    // go to login page

                    LoginLauncher.startLoginForResult(this, new Bundle(), 0);
                }

                break;

            case MSG_TAB_COMMENT:

                // Pull-up paging is offered only while more comments may exist.
                if (canLoadMoreComments) {
                    pullRefreshView.setMode(Mode.PULL_FROM_END);
                } else {
                    pullRefreshView.setMode(Mode.DISABLED);
                }

                tabType = TAB_COMMENT;

                shortcutLayout.setVisibility(View.GONE);
                writeCommentLayout.setVisibility(View.VISIBLE);

                listView.setVerticalScrollBarEnabled(true);

                // A null list means comments were never fetched, so the first page is requested.
                // An already loaded list is shown again without a request.
                if (commentList == null) {
                    loadData();
                } else {

                    adapter.setData(commentList);

                    if (listView.getFirstVisiblePosition() > 1) {
                        listView.setSelection(2);
                    }
                }

                break;

            case MSG_TAB_RANK:

                // Same rule as the comment tab: paging stays enabled only while more ranks may
                // exist, and a never-loaded list triggers a fetch.
                if (canLoadMoreRanks) {
                    pullRefreshView.setMode(Mode.PULL_FROM_END);
                } else {
                    pullRefreshView.setMode(Mode.DISABLED);
                }

                tabType = TAB_RANK;

                shortcutLayout.setVisibility(View.GONE);
                // The rank tab hides both bottom bars.
                writeCommentLayout.setVisibility(View.GONE);

                listView.setVerticalScrollBarEnabled(true);

                if (rankList == null) {
                    loadData();
                } else {
                    adapter.setData(rankList);

                    if (listView.getFirstVisiblePosition() > 1) {
                        listView.setSelection(2);
                    }

                }
                break;

            case MSG_NETWORK_RESULT:

                // A load-more ends its pull indicator as success or failure, based on arg1, before
                // the data is handled.
                if (loading) {
                    pullRefreshView.completeRefresh(msg.arg1 == HttpUtil.resultSuccess);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (msg.arg1 == HttpUtil.resultSuccess) {

                    if (msg.arg2 == TAB_COMMENT) {

                        // Each reply is parsed into a fresh list. During load-more it is appended
                        // to the cache; otherwise it replaces the cache.
                        List<Object> comments = new ArrayList<Object>();

                        if (loading && commentList != null) {
                            new ResponseParser().parseComments(comments,
                                    (String) msg.obj);

                            commentList.addAll(comments);
                        } else {
                            new ResponseParser().parseComments(comments,
                                    (String) msg.obj);
                            commentList = comments;
                        }

                        // A page shorter than commentPageSize means the end was reached. For
                        // example, 7 comments with a page size of 10 stops paging for good.
                        if (comments.size() < HttpUtil.commentPageSize) {
                            canLoadMoreComments = false;
                            pullRefreshView.setMode(Mode.DISABLED);
                        }

                        adapter.setData(commentList);

                        // The jump to position 2 is skipped on load-more, so the user stays at the
                        // rows just appended.
                        if (listView.getFirstVisiblePosition() > 1 && !loading) {
                            listView.setSelection(2);
                        }

                    } else if (msg.arg2 == TAB_RANK) {

                        List<Object> ranks = new ArrayList<Object>();

                        if (loading && rankList != null) {

                            new ResponseParser().parseRanks(ranks, (String) msg.obj, loading);
                            rankList.addAll(ranks);
                        } else {

                            new ResponseParser().parseRanks(ranks, (String) msg.obj, loading);
                            rankList = ranks;
                        }

                        // Rank paging ends on a short page or at 100 entries. For example, five
                        // full pages of 20 reach 100. The user's own row that heads a first page
                        // (logged in) is not one of the page's ranks.
                        int ownRows = (!loading && UserSession.isLoggedIn()) ? 1 : 0;
                        if (ranks.size() - ownRows < HttpUtil.rankPageSize || rankList.size() >= MAX_RANK_COUNT) {
                            canLoadMoreRanks = false;
                            pullRefreshView.setMode(Mode.DISABLED);
                        }

                        adapter.setData(rankList);

                        if (listView.getFirstVisiblePosition() > 1 && !loading) {
                            listView.setSelection(2);
                        }

                    } else if (msg.arg2 == TAB_INFO) {
                        // A fresh info reply replaces gameInfo, and a new adapter, share payload
                        // and header are built from it. A null parse result leaves the list empty
                        // and asks the user to go back.
                        gameInfo = new ResponseParser().parseGameInfo(
                                (String) msg.obj);

                        if (gameInfo != null) {

                            gameInfoList.add(gameInfo);

                            adapter = new GameDetailAdapter(gameInfoList, this,
                                    handler, gameInfo.getGradeSuffix(), pinnedView, gameInfo
                                    .getId());

                            listView.setAdapter(adapter);

                            adapter.setData(gameInfoList);

                            initShareInfo(gameInfo);

                            bindHeaderData();

                        } else {
                            showToast("加载失败,请返回重试");
                        }
                    }

                } else {
                    // Failures show either a timeout toast or a general error toast, chosen by
                    // arg1; the cached lists are left unchanged.
                    if (msg.arg1 == HttpUtil.resultTimeout) {
                        showToastRes(R.string.http_timeout);
                    } else {
                        showToastRes(R.string.http_error);
                    }
                }

                // loading is cleared after every result, success or not, so the next request is a
                // first load unless the flag is set again.
                loading = false;

                break;

            default:
                break;
        }
    }

}
