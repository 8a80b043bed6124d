/*
 * Shows the home screen: a pull-to-refresh game list whose header holds an auto-scrolling banner
 * with dots, a featured game bar and two horizontal game rows. onActivityCreated shows the cached
 * reply and reads the stored next-refresh time, and onResume requests fresh data once that time
 * passes or a reload is flagged. The reply returns through the handler as MSG_LOAD_HOME_DATA.
 * showHomeData parses it into lists, feeds the adapters and, for network replies, saves it with
 * the next refresh time. Tab messages swap which list the game adapter shows, and the banner
 * fields are package-visible for the helper listener classes.
 */
package net.lorbetro.h5box.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.MyGameActivity;
import net.lorbetro.h5box.activity.UserActivity;
import net.lorbetro.h5box.adapter.BannerPagerAdapter;
import net.lorbetro.h5box.adapter.GameListAdapter;
import net.lorbetro.h5box.adapter.HomeGameListAdapter;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.CacheManager;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.HorizontalListView;
import net.lorbetro.h5box.view.PinnedHeaderHost;
import net.lorbetro.h5box.view.refresh.PullMode;
import net.lorbetro.h5box.view.refresh.PullToRefreshPinnedSectionListViewListView;

public class HomeFragment extends BaseFragment
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener {
	/**
	 * These codes are handled in onMessage. The first is the "what" value given to
	 * HttpUtil.getAsync for the home reply, and the other three switch the game list to tab 1, 2
	 * or 3.
	 */
	public static final int MSG_LOAD_HOME_DATA = 0x66;
	public static final int MSG_TAB_FIRST = 0x67;
	public static final int MSG_TAB_SECOND = 0x68;
	public static final int MSG_TAB_THIRD = 0x69;

	private TextView titleView;
	private AsyncImageView headImage;
	private ImageView notificationIcon;
	private PullToRefreshPinnedSectionListViewListView gameList;
	private PinnedHeaderHost listView;
	private HorizontalListView myGameList;
	private HorizontalListView allGameList;
	private TextView myGameLabel;
	private TextView allGameLabel;
	/**
	 * Package-visible, like bannerAdapter, bannerRunnable and checkDot, because BannerAutoScroll
	 * and BannerPageChangeListener drive the pager through them.
	 */
	ViewPager bannerPager;
	private RadioGroup bannerIndicator;
	private LinearLayout notificationBar;

	private Drawable loadingDrawable;

	private View rootView;
	/**
	 * Delay in milliseconds between banner auto-scroll steps, used both for the first post and for
	 * each repost.
	 */
	static int bannerIntervalMs = 5000;

	private GameListAdapter myGameAdapter;
	private GameListAdapter allGameAdapter;
	/**
	 * Stays null until the first successfully parsed reply; BannerAutoScroll does nothing while it
	 * is null.
	 */
	BannerPagerAdapter bannerAdapter;
	private HomeGameListAdapter gameListAdapter;
	/**
	 * These four lists are null until showHomeData parses a reply, so the game adapter is first
	 * built with a null list.
	 */
	private List<GameInfo> featuredList = null;
	private List<GameInfo> gamesTab1 = null;
	private List<GameInfo> gamesTab2 = null;
	private List<GameInfo> gamesTab3 = null;

	/**
	 * True while a home request is outstanding. It blocks repeat requests and tells showHomeData
	 * to end the pull-to-refresh state.
	 */
	private boolean requesting;
	/**
	 * Wall-clock time in milliseconds after which onResume asks for fresh data. It is persisted
	 * under the home cache key, and a stored 0 (nothing saved yet) triggers an immediate request.
	 */
	private long nextRefreshTime;
	private LinearLayout myGameContainer;

	private AsyncImageView featuredIcon;
	private TextView featuredNameView;
	private TextView featuredContentView;
	private TextView myGameMoreView;
	private TextView allGameMoreView;
	// current tab at first
	private int currentTab = 1;
	/**
	 * Set through setNeedReload and consumed by the next onResume.
	 */
	private boolean needReload;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ( rootView == null ) {
			rootView = inflater.inflate( R.layout.fragment_homepage, container,
					false );
			// The handler must exist before initViews, which hands it to HomeGameListAdapter.
			handler = new MessageHandler( this );
			initViews( rootView );
			updateHeadImage( );
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent( );
			if ( parent != null ) {
				parent.removeView( rootView );
			}
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState );
		loadCache( );
		// Read after loadCache, which passes needCache false and so never writes this time itself.
		nextRefreshTime = new PrefsStore( getActivity( ) ).getLong(
				CacheManager.getHomeCacheKey( ), 0 );
	}

	@Override
	public void onClick(View view) {
		Bundle bundle;
		switch ( view.getId( ) ) {
		case R.id.async_imageview_head:
			openActivity( UserActivity.class );
			break;
		case R.id.relativelayout_notification: {
			// myGameAdapter is only created after a parsed response, so it marks that featuredList
			// has been filled; it is empty when the reply has no "adgame".
			if ( myGameAdapter != null && !featuredList.isEmpty( ) ) {
				// Only the first featured entry is opened, with the activity class picked from its
				// runtime.
				Intent intent = new Intent( getActivity( ), GameConfig
						.getActivityClass( featuredList.get( 0 ).getRuntime( ) ) );
				intent.putExtra( "gameinfo", featuredList.get( 0 ) );
				startActivity( intent );
			}
			break;
		}
		// 我玩过的游戏
		case R.id.textview_my_game_more:
			// The played-games list needs a login and opens MyGameActivity with gametype 1; the
			// all-games link needs no login and uses gametype 3.
			if ( UserSession.isLoggedIn( ) ) {
				bundle = new Bundle( );
				bundle.putInt( "gametype", 1 );
				openActivity( MyGameActivity.class, bundle );
			}
			break;
		case R.id.textview_all_game_more:
			bundle = new Bundle( );
			bundle.putInt( "gametype", 3 );
			openActivity( MyGameActivity.class, bundle );
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both horizontal rows share this listener, so the parent's id decides which adapter the
		// item comes from. Taps made before the first reply, while the adapters are null, are
		// ignored.
		switch ( parent.getId( ) ) {
		case R.id.horizontal_listview_mygame:
			if ( myGameAdapter != null ) {
				GameInfo info = myGameAdapter.getItem( position );
				Intent intent = new Intent( getActivity( ), GameConfig
						.getActivityClass( info.getRuntime( ) ) );
				intent.putExtra( "gameinfo", info );
				startActivity( intent );
			}
			break;
		case R.id.horizontal_listview_allgame:
			if ( allGameAdapter != null ) {
				GameInfo info = allGameAdapter.getItem( position );
				Intent intent = new Intent( getActivity( ), GameConfig
						.getActivityClass( info.getRuntime( ) ) );
				intent.putExtra( "gameinfo", info );
				startActivity( intent );
			}
			break;
		default:
			break;
		}

	}

	/**
	 * initHeaderView needs listView already fetched because it adds the header to it, and it runs
	 * before setAdapter.
	 */
	private void initViews(View rootView) {
		headImage = (AsyncImageView) rootView
				.findViewById( R.id.async_imageview_head );
		titleView = (TextView) rootView.findViewById( R.id.textview_title );
		notificationIcon = (ImageView) rootView
				.findViewById( R.id.imageview_notification );

		gameList = (PullToRefreshPinnedSectionListViewListView) rootView
				.findViewById( R.id.pinnedsection_listview_game_list );
		listView = gameList.getRefreshableView( );

		helper.scaleText( titleView );
		headImage.setOnClickListener( this );
		gameList.setMode( PullMode.Mode.PULL_FROM_START );

		initHeaderView( );

		View pinnedView = rootView
				.findViewById( R.id.home_relativelayout_pinned );
		// gamesTab1 is still null here; the real data arrives through setData in showHomeData.
		gameListAdapter = new HomeGameListAdapter( gamesTab1, getActivity( ),
				handler, pinnedView );
		listView.setVerticalScrollBarEnabled( false );
		listView.setAdapter( gameListAdapter );
		gameList.setOnRefreshListener( new HomeRefreshListener( this ));
		gameList.setOnItemClickListener( new GameItemClickListener( this ));
	}

	private void initHeaderView() {
		View headerView = getActivity( ).getLayoutInflater( ).inflate(
				R.layout.listview_game_home_headerview, null );
		myGameList = (HorizontalListView) headerView
				.findViewById( R.id.horizontal_listview_mygame );
		allGameList = (HorizontalListView) headerView
				.findViewById( R.id.horizontal_listview_allgame );
		bannerPager = (ViewPager) headerView
				.findViewById( R.id.viewpager_home_img );
		myGameLabel = (TextView) headerView
				.findViewById( R.id.textview_game_my );
		allGameLabel = (TextView) headerView
				.findViewById( R.id.textview_game_all );
		myGameMoreView = (TextView) headerView
				.findViewById( R.id.textview_my_game_more );
		allGameMoreView = (TextView) headerView
				.findViewById( R.id.textview_all_game_more );
		// for banner
		bannerIndicator = (RadioGroup) headerView
				.findViewById( R.id.radiogroup_home_ad );
		// for notice
		featuredNameView = (TextView) headerView
				.findViewById( R.id.textview_gamename );
		featuredContentView = (TextView) headerView
				.findViewById( R.id.textview_content );
		featuredIcon = (AsyncImageView) headerView
				.findViewById( R.id.imageview_icon );
		myGameContainer = (LinearLayout) headerView
				.findViewById( R.id.mygame_linearlayout );
		notificationBar = (LinearLayout) headerView
				.findViewById( R.id.relativelayout_notification );
		helper.scaleText( myGameLabel );
		helper.scaleText( allGameLabel );
		helper.scaleText( myGameMoreView );
		helper.scaleText( allGameMoreView );
		helper.scaleText( featuredNameView );
		helper.scaleText( featuredContentView );
		// set listener
		myGameMoreView.setOnClickListener( this );
		allGameMoreView.setOnClickListener( this );
		notificationBar.setOnClickListener( this );
		myGameList.setOnItemClickListener( this );
		allGameList.setOnItemClickListener( this );
		// Asks the pager's parent not to intercept touch events, so horizontal swipes reach the
		// pager.
		bannerPager.getParent( ).requestDisallowInterceptTouchEvent( true );
		ViewGroup.LayoutParams p = bannerPager.getLayoutParams( );
		// The banner height is the screen width divided by 2.5; a 1080-pixel-wide screen gives 432
		// pixels.
		p.height = (int) ( helper.getDisplayMetrics( ).widthPixels / 2.5f );
		bannerPager.setLayoutParams( p );
		bannerPager.setOnPageChangeListener( new BannerPageChangeListener( this ));

		listView.addHeaderView( headerView );
	}

	/**
	 * Checks the dot at index. An index past the last dot gets null from getChildAt and changes
	 * nothing.
	 */
	final void checkDot(int index) {
		RadioButton button = (RadioButton) bannerIndicator.getChildAt( index );
		if ( button != null ) {
			button.setChecked( true );
		}
	}

	/**
	 * Shows the stored reply without saving it again or moving the refresh time. With nothing
	 * stored, the screen keeps its current state.
	 */
	public void loadCache() {
		CacheManager cacheManager = new CacheManager( getActivity( ) );
		String cache = cacheManager.readData( CacheManager.getHomeCacheKey( ) );
		if ( cache != null ) {
			showHomeData( cache, false );
		}
	}

	/**
	 * With a network, only one request is sent at a time, and its result is handled in onMessage.
	 * Without a network, requesting is set so that showHomeData(null, true) ends the
	 * pull-to-refresh as failed and clears the flag.
	 */
	public void requestHomeData() {
		if ( HttpUtil.isNetworkConnected( getActivity( ) ) ) {
			if ( !requesting ) {
				requesting = true;
				String url = HttpUtil.baseUrl + HttpUtil.apiPath
						+ "index_j.ss?platform=1";
				// When logged in, the session token is URL-encoded into the uv parameter; if
				// encoding throws, the URL is sent without it.
				if ( UserSession.isLoggedIn( ) ) {
					try {
						url += "&uv="
								+ URLEncoder.encode(
										UserSession.sessionToken, "utf-8" );
					} catch ( UnsupportedEncodingException e ) {
						e.printStackTrace( );
					}
				}
				HttpUtil.getAsync( url, handler, MSG_LOAD_HOME_DATA, 0 );
			}
		} else {
			showToast( R.string.http_no_connect );
			requesting = true;
			showHomeData( null, true );
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage( msg );
		switch ( msg.what ) {
		case MSG_TAB_FIRST:
			currentTab = 1;
			gameListAdapter.setData( gamesTab1 );
			// After a tab switch the list jumps to position 2 only when it is scrolled past
			// position 1, so a list already near the top keeps its place.
			if ( listView.getFirstVisiblePosition( ) > 1 ) {
				listView.setSelection( 2 );
			}
			break;
		case MSG_TAB_SECOND:
			currentTab = 2;
			gameListAdapter.setData( gamesTab2 );
			if ( listView.getFirstVisiblePosition( ) > 1 ) {
				listView.setSelection( 2 );
			}
			break;
		case MSG_TAB_THIRD:
			currentTab = 3;
			gameListAdapter.setData( gamesTab3 );
			if ( listView.getFirstVisiblePosition( ) > 1 ) {
				listView.setSelection( 2 );
			}
			break;
		case MSG_LOAD_HOME_DATA:
			// Runs even for a failed request, where obj may be null, so the refresh state still
			// ends. Toasts then appear only when arg2 is 0, with a separate message for timeouts.
			showHomeData( (String) msg.obj, true );
			if ( msg.arg1 != HttpUtil.resultSuccess ) {
				if ( msg.arg1 == HttpUtil.resultTimeout ) {
					if ( msg.arg2 == 0 ) {
						showToast( R.string.http_timeout );
					}
				} else {
					if ( msg.arg2 == 0 ) {
						showToast( R.string.http_error );
					}
				}
			}
			break;
		}
	}

	/**
	 * Takes a JSON reply, or null after a failure, and rebuilds the screen from it; needCache is
	 * true only for network replies.
	 */
	public void showHomeData(String result, boolean needCache) {
		if ( requesting ) {
			gameList.completeRefresh( result != null );
			requesting = false;
		}

		// A null activity means the fragment is detached, so the reply is dropped.
		if ( result != null && getActivity( ) != null ) {
			// These fields are replaced before parsing, whatever the outcome; the adapters only
			// receive the new lists when the parse succeeds.
			gamesTab3 = new ArrayList<GameInfo>( );
			gamesTab2 = new ArrayList<GameInfo>( );
			gamesTab1 = new ArrayList<GameInfo>( );
			List<GameInfo> myGameList = new ArrayList<GameInfo>( );
			List<GameInfo> bannerList = new ArrayList<GameInfo>( );
			List<GameInfo> allGameList = new ArrayList<GameInfo>( );
			featuredList = new ArrayList<GameInfo>( );

			ResponseParser responseParser = new ResponseParser( );
			int cache = responseParser.parseHomeGames( gamesTab1, gamesTab2,
					gamesTab3, myGameList, bannerList, allGameList,
					featuredList, result );
			// The parser returns the cache lifetime in seconds, or a negative value on failure; a
			// result of 300 puts the next refresh 300000 ms from now.
			if ( cache > -1 ) {
				// The adapter is created on the first successful reply and reused after that.
				if ( bannerAdapter == null ) {
					bannerAdapter = new BannerPagerAdapter( bannerList,
							getActivity( ));
					bannerPager.setAdapter( bannerAdapter );
				} else {
					bannerAdapter.setGames( bannerList );
				}
				// banner
				int oldDots = bannerIndicator.getChildCount( );
				// The dots are matched to the banner count. Going from 3 dots to 5 pages adds
				// buttons at indices 3 and 4, and going from 5 dots to 2 pages removes indices 4,
				// 3 and 2 from the end.
				int dots = bannerList.size( );
				int dp15 = helper.dpToPx( 15.0f );
				if ( dots > oldDots ) {
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
							dp15, ViewGroup.LayoutParams.WRAP_CONTENT );
					for ( int i = oldDots; i < dots; i++ ) {
						RadioButton button = new RadioButton( getActivity( ) );
						button.setButtonDrawable( R.drawable.radiobutton_home_ad_selector );
						// The dots only show the current page and do not respond to taps.
						button.setClickable( false );
						bannerIndicator.addView( button, params );
					}
				} else if ( dots < oldDots ) {
					for ( int i = oldDots - 1; i >= dots; i-- ) {
						bannerIndicator.removeViewAt( i );
					}
				}
				// to banner
				if ( bannerAdapter.getCount( ) >= 1 ) {
					if ( bannerPager.getVisibility( ) == View.GONE ) {
						bannerPager.setVisibility( View.VISIBLE );
					}
					// With a single page the pager is only shown. With more than one, page 1 is
					// selected and auto-scroll restarts, removing any pending run first so only
					// one stays queued. Dot 0 is checked in both cases.
					if ( bannerAdapter.getCount( ) > 1 ) {
						bannerPager.setCurrentItem( 1 );
						bannerPager.removeCallbacks( bannerRunnable );
						bannerPager.postDelayed( bannerRunnable,
								bannerIntervalMs );
					}
					checkDot( 0 );
				} else {
					// With no pages the banner is hidden.
					bannerPager.setVisibility( View.GONE );
				}

				// update game list
				if ( gameListAdapter != null ) {
					// The tab lists were just replaced, so the adapter is pointed at the current
					// tab's list; any tab value other than 2 or 3 counts as tab 1.
					if ( currentTab == 3 ) {
						gameListAdapter.setData( gamesTab3 );
					} else if ( currentTab == 2 ) {
						gameListAdapter.setData( gamesTab2 );
					} else {
						gameListAdapter.setData( gamesTab1 );
					}
				}
				// Only the first featured entry is shown; with none, the bar keeps its previous
				// text and icon.
				if ( !featuredList.isEmpty( ) ) {
					featuredIcon
							.setDefaultImageResource( R.drawable.ic_game_default_icon );
					featuredIcon.setUrl( featuredList.get( 0 ).getIcon( ) );
					featuredNameView.setText( featuredList.get( 0 ).getName( ) );
					featuredContentView.setText( featuredList.get( 0 )
							.getIntro( ) );
				}

				if ( myGameAdapter == null ) {
					myGameAdapter = new GameListAdapter( myGameList,
							getActivity( ), 1 );
					// The "this." qualifier is needed because a local list of the same name
					// shadows the view field.
					this.myGameList.setAdapter( myGameAdapter );
				} else {
					myGameAdapter.setData( myGameList );
				}

				if ( allGameAdapter == null ) {
					allGameAdapter = new GameListAdapter( allGameList,
							getActivity( ), 2 );
					this.allGameList.setAdapter( allGameAdapter );
				} else {
					allGameAdapter.setData( allGameList );
				}

				// The played-games section is hidden when that list is empty.
				if ( myGameAdapter.getCount( ) < 1 ) {
					myGameContainer.setVisibility( View.GONE );
				} else {
					myGameContainer.setVisibility( View.VISIBLE );
				}

			}
			// Only network replies that parsed are saved, together with their refresh time, so a
			// later loadCache can show them.
			if ( needCache && cache > -1 ) {
				nextRefreshTime = cache * 1000 + System.currentTimeMillis( );
				new PrefsStore( getActivity( ) ).putLong(
						CacheManager.getHomeCacheKey( ), nextRefreshTime );
				new CacheManager( getActivity( ) ).saveData(
						CacheManager.getHomeCacheKey( ), result );
			}
		}
	}

	/**
	 * A single instance is created with the fragment, so every removeCallbacks call matches the
	 * run that was posted.
	 */
	Runnable bannerRunnable = new BannerAutoScroll( this );

	private void updateHeadImage() {
		if ( UserSession.isLoggedIn( ) ) {
			headImage.setDefaultImageResource( R.drawable.default_head1 );
			headImage.setUrl( UserSession.currentUser.getHeadImg( ) );
		} else {
			headImage.setDefaultImageResource( R.drawable.default_head );
			headImage.setUrl( null );
		}
	}

	/**
	 * notificationBar is set in initHeaderView, so this does nothing before the views exist; a
	 * count above 0 shows the icon.
	 */
	public void updateUnread(int count) {
		if ( notificationBar != null ) {
			if ( count > 0 ) {
				notificationIcon.setVisibility( View.VISIBLE );
			} else {
				notificationIcon.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * True once initViews has built the game list adapter.
	 */
	public boolean isAdapterReady() {
		return gameListAdapter != null;
	}

	@Override
	public void onResume() {
		super.onResume( );
		// Restarts auto-scroll when the fragment becomes visible. Before any data arrives, the run
		// finds no adapter and stops without posting itself again.
		if ( bannerPager != null ) {
			bannerPager.postDelayed( bannerRunnable, bannerIntervalMs );
		}
		if ( loadingDrawable instanceof AnimationDrawable ) {
			( (AnimationDrawable) loadingDrawable ).start( );
		}
		// A flagged reload refreshes the avatar and requests data whatever the stored refresh
		// time.
		if ( needReload ) {
			updateHeadImage( );
			requestHomeData( );
			needReload = false;
		} else if ( nextRefreshTime < System.currentTimeMillis( ) ) {
			requestHomeData( );
		}
		updateUnread( AppAccessor.getApp( getActivity( ) ).getUnreadCount( ) );
	}

	@Override
	public void onPause() {
		super.onPause( );
		if ( bannerPager != null ) {
			// Stops the banner while the fragment is not in the foreground.
			bannerPager.removeCallbacks( bannerRunnable );
		}
		if ( loadingDrawable instanceof AnimationDrawable ) {
			( (AnimationDrawable) loadingDrawable ).stop( );
		}
	}

	public void setNeedReload(boolean needReload) {
		this.needReload = needReload;
	}
}
