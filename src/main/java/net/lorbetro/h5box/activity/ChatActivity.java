/*
 * Chat screen with two channels: a world channel and a room for the game currently bound through
 * bindGame. Messages live in static lists, so they outlast any one activity. addChatMessage routes
 * each message by its room tag and caps each list, and it raises the floating badge while no
 * activity exists. The activity registers with ChatManager as a ChatCallback, and those callbacks
 * refresh the list, tab markers and connect dialog. Sending builds a ChatCmd_Speak JsonCommand. If
 * the chat connection is not logged in, the command is parked until onLoginSuccess.
 */
package net.lorbetro.h5box.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.ChatAdapter;
import net.lorbetro.h5box.callback.ChatCallback;
import net.lorbetro.h5box.command.JsonCommand;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.model.Subscription;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.KeyboardUtil;
import net.lorbetro.h5box.util.LoginLauncher;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.FaceRelativeLayout;
import net.lorbetro.h5box.view.FloatChatHead;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.PromptDialog;

public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ChatCallback
{

	/**
	 * Handler what-codes processed in onMessage; the two tab codes carry the data swap that
	 * follows a tab click.
	 */
	public static final int MSG_REFRESH_ALL = 101;
	public static final int MSG_WORLD_TAB = 103;
	public static final int MSG_PAOPAO_TAB = 104;
	public static final int REQUEST_LOGIN = 201;
		
	private ListView listView;
	private EditText inputEdit;
	private TextView sendTextView;
	private RadioButton worldRadio;
	private RadioButton paoPaoRadio;
	private ImageView backImg;
	private ImageView backImg2;
	private ImageView worldMsgImg;
	private ImageView paoPaoMsgImg;
	private RelativeLayout worldLayout;
	private RelativeLayout paoPaoLayout;
	/**
	 * 1 means the world channel is shown and 2 the game room. refreshIfCurrentMode compares it
	 * with a mode derived from a message's tag.
	 */
	private int chatMode = 1;
	ImageView newMsgImg;
	
	/**
	 * Static state shared by the static entry points and the live activity.
	 */
	private static GameInfo currentGame;
	private static boolean showStatus = false;
	/**
	 * addChatMessage drops the oldest entry once a list goes past its cap.
	 */
	private static int maxWorldMessages = 100;
	private static int maxPaoPaoMessages = 100;
	/**
	 * Minimum gap between two sends from the input box, checked in onClick.
	 */
	private static long sendIntervalMs = 2000;
	private static List<Subscription> worldMessages = new ArrayList<Subscription>();
	private static List<Subscription> paoPaoMessages = new ArrayList<Subscription>();
	/**
	 * With value 2 and a bound game, sendMessage addresses the game's room; otherwise it sends
	 * with an empty room.
	 */
	private static int currentRoomType = 1;
	/**
	 * Counts only messages that arrive while no activity exists, and feeds the floating badge.
	 * onCreate resets it to 0.
	 */
	public static int unreadCount = 0;
	
	/**
	 * Set in onCreate and cleared in onDestroy. addChatMessage uses its null state to decide
	 * whether to bump the badge.
	 */
	private static ChatActivity instance;
	public static ChatActivity getInstance(){
		return instance;
	}
	
	/**
	 * Synchronized on the class, so concurrent callers cannot interleave the add-then-trim steps
	 * on the shared lists.
	 */
	public synchronized static void addChatMessage(Subscription message){
		if (message != null){
			String tag = message.getRoom();
			// tagged messages belong to a game room and are kept only for the current game
			if (!TextUtils.isEmpty(tag) && message.getType().intValue() != 2){
				if (currentGame != null 
						&& String.valueOf(currentGame.getId()).equals(tag)){
					paoPaoMessages.add(message);
					if (instance == null) FloatChatHead.setBadgeCount(++unreadCount);
					// The cap is enforced after each add; the 101st message removes the entry at
					// index 0.
					if (paoPaoMessages.size() > maxPaoPaoMessages)
						paoPaoMessages.remove(0);
				}
			} else {
				// Untagged messages and those of type 2 always go to the world
				// list.
				worldMessages.add(message);		
				if (worldMessages.size() > maxWorldMessages)
					worldMessages.remove(0);
				if (instance == null) FloatChatHead.setBadgeCount(++unreadCount);
			}
		}
	}
	
    private ChatAdapter chatAdapter;
    private FaceRelativeLayout faceLayout;
    private Context context;
    private LoadingDialog connectDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
        	// The caller can ask for landscape, which is applied before the layout is set.
        	boolean isLandscape = intent.getBooleanExtra("isLandscape", false);
        	if (isLandscape)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_chat);
        // Must be set before initViews and listener registration, so addChatMessage stops counting
        // unread messages from here on.
        instance = this;
        context = this;
        connectDialog = DialogFactory.createDialog(this, "连接中", false, false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //软键盘输入方式 
        handler = new BaseActivityHandler(this);
        unreadCount = 0;
        initViews();
        // Registering before ChatManager.onResume lets callbacks from that connect attempt reach
        // this activity.
        ChatManager.getInstance().addListener(this);
        if (HttpUtil.isNetworkConnected(this)){
        	ChatManager.getInstance().onResume();
        } else {
        	showToastRes(R.string.http_no_connect);
        }
        // showStatus is false in the shown code, so the status line is normally hidden.
        if (showStatus){
	        if (ChatManager.getInstance().isLoggedIn())
	        	statusText.setText(ChatManager.getInstance().getServersInfo() + ChatManager.getInstance().getConnectedServerInfo() + "已连接");
	        else
	        	statusText.setText(ChatManager.getInstance().getServersInfo() + ChatManager.getInstance().getConnectedServerInfo() + "未连接");
        } else {
        	statusText.setVisibility(View.GONE);
        }
    }

    public static void setCurrentGame(GameInfo currentGame, int currentRoomType)
	{
		ChatActivity.currentGame = currentGame;
		ChatActivity.currentRoomType = currentRoomType;
	}
    
    @Override
    protected void onResume()
    {
        super.onResume();
	}

    private TextView statusText;
    
    private void initViews()
    {
        worldRadio = (RadioButton) findViewById(R.id.radiobutton_world_btn);
        paoPaoRadio = (RadioButton) findViewById(R.id.radiobutton_paopao_btn);
        worldMsgImg = (ImageView) findViewById(R.id.world_msg_img);
        paoPaoMsgImg = (ImageView) findViewById(R.id.paopao_msg_img);
        worldLayout = (RelativeLayout) findViewById(R.id.world_relative);
        paoPaoLayout = (RelativeLayout) findViewById(R.id.paopao_relative);
        backImg = (ImageView) findViewById(R.id.back_img);
        backImg2 = (ImageView) findViewById(R.id.back_img2);
        inputEdit = (EditText) findViewById(R.id.send_content_edits);
        newMsgImg = (ImageView) findViewById(R.id.imageview_new_chat_msg);
        statusText = (TextView) findViewById(R.id.textview_test);
        faceLayout = (FaceRelativeLayout) findViewById(R.id.layout_send);
        
        newMsgImg.setVisibility(View.INVISIBLE);
        View chatLine = findViewById(R.id.chat_line);
        
        backImg.setOnClickListener(this);
        inputEdit.setOnTouchListener(this);
        
        // Without a bound game, only the world channel exists and its tab cannot be clicked.
        if (currentGame == null){
        	chatMode = 1;
        	paoPaoLayout.setVisibility(View.GONE);
        	worldLayout.setClickable(false);
            worldMsgImg.setVisibility(View.GONE);
            backImg2.setVisibility(View.INVISIBLE);
            chatLine.setVisibility(View.INVISIBLE);
        } else {
        	// With a bound game, the screen opens on the game room, and currentRoomType is forced
        	// to 2 so sends go to that room.
        	chatMode = 2;
        	currentRoomType = 2;
        	paoPaoLayout.setVisibility(View.VISIBLE);
        	paoPaoRadio.setChecked(true);
        	worldLayout.setClickable(true);
        	worldMsgImg.setVisibility(View.GONE);
        	paoPaoMsgImg.setVisibility(View.GONE);
        	backImg2.setVisibility(View.GONE);
        	paoPaoRadio.setText(currentGame.getName());
        }
        
        helper.scaleText(worldRadio);
        helper.scaleText(paoPaoRadio);
        helper.scaleText(inputEdit);
        
        worldRadio.setOnClickListener(this);
        paoPaoRadio.setOnClickListener(this);
        
        listView = (ListView) findViewById(R.id.listview_chat);
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(new ChatScrollListener(this));
        inputEdit.setOnEditorActionListener(new ChatEditorActionListener(this));
        
        sendTextView = (TextView) findViewById(R.id.send_texts);
        helper.scaleText(sendTextView);
        sendTextView.setOnClickListener(this);
        
        // The adapter starts on the list that matches the opening tab.
        if (currentGame == null)
        	listView.setAdapter(chatAdapter = new ChatAdapter(this, worldMessages));  
        else
        	listView.setAdapter(chatAdapter = new ChatAdapter(this, paoPaoMessages));
        
        refreshList(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        	case R.id.back_img:
        		finish();
        		break;
        	case R.id.radiobutton_world_btn:
        		worldRadio.setChecked(true);
        		paoPaoRadio.setChecked(false);
        		worldMsgImg.setVisibility(View.GONE);
        		chatMode = 1;
        		// The tab click only flips the radios and chatMode. The list swap and the
        		// currentRoomType change happen when onMessage handles this code.
        		handler.obtainMessage(MSG_WORLD_TAB).sendToTarget();
        		break;
        	case R.id.radiobutton_paopao_btn:
        		worldRadio.setChecked(false);
        		paoPaoRadio.setChecked(true);
        		paoPaoMsgImg.setVisibility(View.GONE);
        		chatMode = 2;
        		handler.obtainMessage(MSG_PAOPAO_TAB).sendToTarget();
        		break;
	        case R.id.send_texts:
	        	if (UserSession.isLoggedIn()){
		            String content = inputEdit.getText().toString();
		            if (TextUtils.isEmpty(content)){
		                showToast("发言不能为空!");
		            } else if (lastSendTime > System.currentTimeMillis() - sendIntervalMs ){
		                showToast(" 别激动，请慢慢说");
		            }else{
		            	lastSendTime = System.currentTimeMillis();
		                sendMessage(content);
		            }
	        	} else {
	        		// A signed-out user is sent to login with the isChatStart flag instead;
	        		// onActivityResult here only defers to super.
	        		Bundle bundle = new Bundle();
	        		bundle.putBoolean("isChatStart", true);
	        		LoginLauncher.startLoginForResult(this, bundle, REQUEST_LOGIN);
	        		KeyboardUtil.hideKeyboard(inputEdit, context);
	        	}
	            break;
	        default:
	            break;
        }
    }
    
    private JsonCommand pendingCommand;
    private long lastSendTime;
    
    /**
     * When the chat connection is not logged in, the command is held in pendingCommand and a
     * reconnect starts. onLoginSuccess then sends it. Only one command is held, so a newer one
     * replaces it. The input is cleared unless the network is down, so the text can be sent again.
     */
    public void sendMessage(String content){
    	if (UserSession.isLoggedIn()){
    		JsonCommand jcmd = new JsonCommand("ChatCmd_Speak");
			jcmd.put("content", content);
			// An empty room targets the world channel.
			String room = "";
			if (currentRoomType == 2 && currentGame != null) room = String.valueOf(currentGame.getId());
			jcmd.put("room", room);
			jcmd.put("type", 1);
            if (ChatManager.getInstance().isLoggedIn())
                ChatManager.getInstance().sendCommand(jcmd);
            else {
            	// Without network, the method returns before clearing the input, so the text stays
            	// for another try.
            	if (!HttpUtil.isNetworkConnected(this)){
            		showToastRes(R.string.http_no_connect);
            		return;
            	} else {
		            // Only one command is held; a later send replaces it. ChatManager.onResume
		            // starts the reconnect that ends in onLoginSuccess.
		            pendingCommand = jcmd;
		            ChatManager.getInstance().onResume();
            	}
            }
            inputEdit.setText("");
            KeyboardUtil.hideKeyboard(inputEdit, context);
            faceLayout.hideFacePanel();
    	}
    }
    
    /**
     * Posts a game as a type 2 message with an empty room, which addChatMessage files under the
     * world list. It is sent only while the chat connection is logged in; otherwise it is dropped,
     * not parked.
     */
    public static void sendGameMessage(GameInfo game){
    	if (ChatManager.chatEnabled && UserSession.isLoggedIn()){
    		JsonCommand jcmd = new JsonCommand("ChatCmd_Speak");
			ResponseParser parser = new ResponseParser();
			jcmd.put("content", parser.gameToJson(game));
			jcmd.put("room", "");
			jcmd.put("type", 2);
            if (ChatManager.getInstance().isLoggedIn())
                ChatManager.getInstance().sendCommand(jcmd);
    	}
    }
    
    /**
     * Sends the parked command at most once, then clears it.
     */
    private void sendPendingCommand(){
        if (pendingCommand != null){
            ChatManager.getInstance().sendCommand(pendingCommand);
            pendingCommand = null;
        }
    }
    
    /**
     * Always clears the game room messages. Only when sendCmd is true does it unbind the game,
     * reset the room type to 1 and send ChatCmd_LeaveRoom.
     */
    public static void onGameClosed(boolean sendCmd){
		if (ChatManager.chatEnabled){
	    	if (paoPaoMessages != null)
	    		paoPaoMessages.clear();
			if (sendCmd) {
				setCurrentGame(null, 1);
				JsonCommand jcmd = new JsonCommand("ChatCmd_LeaveRoom");
                if (ChatManager.getInstance().isLoggedIn())
                    ChatManager.getInstance().sendCommand(jcmd);
			}
		}
    }
    
    /**
     * The game must be stored before joinRoom, which reads currentGame.
     */
    public static void bindGame(GameInfo game, int roomType){
		if (ChatManager.chatEnabled){
			setCurrentGame(game, roomType);
			joinRoom();
		}
	}
    
    /**
     * Does nothing without a bound game or while the chat connection is not logged in.
     */
    public static void joinRoom(){
		GameInfo game = currentGame;
		if (game != null){
			JsonCommand jcmd = new JsonCommand("ChatCmd_JoinRoom");
			jcmd.put("room", game.getId());
            if (ChatManager.getInstance().isLoggedIn())
                ChatManager.getInstance().sendCommand(jcmd);
		}
	}
    
	@Override
	protected void onMessage(Message msg)
	{
		super.onMessage(msg);
		switch (msg.what)
		{
			case MSG_REFRESH_ALL:
				// Rebuilds the adapter on the list chosen by whether a game is bound, then jumps
				// to the end.
				if (currentGame == null)
		        	listView.setAdapter(chatAdapter = new ChatAdapter(this, worldMessages));
		        else
		        	listView.setAdapter(chatAdapter = new ChatAdapter(this, paoPaoMessages));
		        refreshList(true);
				break;
			case MSG_WORLD_TAB:
				currentRoomType = 1;
				if (chatAdapter != null){
					chatAdapter.setData(worldMessages);
					refreshList(true);
				}
				break;
				
			case MSG_PAOPAO_TAB:
				// Sends now go to the game room, through the currentRoomType check in sendMessage.
				currentRoomType = 2;
				if (chatAdapter != null){
					chatAdapter.setData(paoPaoMessages);
					refreshList(true);
				}
				break;
		}
	}

    private void refreshList(boolean scroll){
    	if (listView != null && chatAdapter != null){
    		chatAdapter.notifyDataSetChanged();
    		// Follows new messages when scrolling is forced or the user is near the bottom. With
    		// 50 rows and the last visible at 47, 50 > 50 fails and the new-message marker shows;
    		// with 48 visible, 51 > 50 scrolls to the end.
    		if (scroll || (listView.getLastVisiblePosition() + 3) > listView.getCount()){
    			newMsgImg.setVisibility(View.INVISIBLE);
    			listView.setSelection(listView.getAdapter().getCount() - 1);
    		} else {
    			newMsgImg.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    // shows the new-message marker on the tab that is not currently selected
    private void updateTabs(String tag){
    	// With the world tab selected, only a tagged message marks the game tab. With the game tab
    	// selected, only an untagged message marks the world tab. Every other case hides both
    	// markers.
    	if (worldRadio.isChecked()){
    		if (TextUtils.isEmpty(tag)){
    			worldMsgImg.setVisibility(View.GONE);
    			paoPaoMsgImg.setVisibility(View.GONE);
    		} else {
    			worldMsgImg.setVisibility(View.GONE);
    			paoPaoMsgImg.setVisibility(View.VISIBLE);
    		}
    	} else if (paoPaoRadio.isChecked()){
    		if (TextUtils.isEmpty(tag)){
    			worldMsgImg.setVisibility(View.VISIBLE);
    			paoPaoMsgImg.setVisibility(View.GONE);
    		} else {
    			worldMsgImg.setVisibility(View.GONE);
    			paoPaoMsgImg.setVisibility(View.GONE);
    		}
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    public void onDestroy() {
    	if (instance != null) instance = null;
    	ChatManager.getInstance().removeListener(this);
    	faceLayout.hideFacePanel();
    	KeyboardUtil.hideKeyboard(inputEdit, context);
    	super.onDestroy();
    }
	
    @Override
    public void finish() {
    	// Leaving the screen resets the floating chat head's margins and badge, since the user has
    	// now seen the messages.
    	faceLayout.hideFacePanel();
    	KeyboardUtil.hideKeyboard(inputEdit, context);
    	FloatChatHead.adoptMargins(null);
    	FloatChatHead.setBadgeCount(0);
    	super.finish();
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
			case R.id.send_content_edits:
	            refreshList(true);
	            break;
			case R.id.listview_chat:
				KeyboardUtil.hideKeyboard(inputEdit, context);
				faceLayout.hideFacePanel();
				break;
		}
		// Returning false lets the views keep handling the touch, for focus in the input and
		// scrolling in the list.
		return false;
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)   
    {  
       if (keyCode == KeyEvent.KEYCODE_BACK)   
       {  
    	   // Back goes through finish so its cleanup runs; returning false stops the default back
    	   // handling.
    	   finish();
    	   return false;
       }
         
       return super.onKeyDown(keyCode, event);  
    }

    /**
     * Picks the game activity class from the game's runtime, passes the game as gameinfo, and
     * closes the chat with RESULT_OK.
     */
    void launchGame(GameInfo game){
    	if (game != null){
    		setResult(RESULT_OK);
    		Intent gameIntent = new Intent(this, GameConfig.getActivityClass(game.getRuntime()));
			gameIntent.putExtra("gameinfo", game);
			startActivity(gameIntent);
			finish();
    	}
    }
    
    PromptDialog confirmDialog;
    
    public void openGame(GameInfo game){
    	if (game != null){
    	
    		// No game running means launch at once. A game that differs in both id and url needs
    		// confirmation. Any other case, such as the same id with a different url, counts as
    		// the game already being played.
    		if (currentGame == null)
    			launchGame(game);
    		else if (game.getId() != currentGame.getId() 
    				&& !game.getUrl().equals(currentGame.getUrl())){
    			// The dialog is built once, and its positive listener is replaced on every call,
    			// so it acts on the latest game.
    			if (confirmDialog == null){
    				confirmDialog = DialogFactory.createAlertDialog(this, "确定", "取消", "确定要退出当前游戏？", false, false);
    			}
    			confirmDialog.setPositiveListener(new ChatOptionClickListener(this, game));
    			confirmDialog.show();
    		} else
    			showToast("您正在玩该游戏");
    		
    	}
    }
    
	@Override
	public void onSpeak(Subscription message) {
		// A spoken message updates the tab markers and refreshes without forcing a scroll, so a
		// user reading older messages is not moved.
		String tag = message.getRoom();
		updateTabs(tag);
		refreshIfCurrentMode(false, tag);
	}

	private void refreshIfCurrentMode(boolean scroll, String tag){
		// An empty tag means the world channel (1) and any tag means the game room (2). Only the
		// channel on screen is refreshed.
		int mode = (TextUtils.isEmpty(tag))? 1 : 2;
		if (mode == chatMode){
			refreshList(scroll);
		}
	}
	
	@Override
	public void onMessageReceived(Subscription message, boolean scroll) {
		String tag = message.getRoom();
		// A received message always refreshes with a scroll to the end when it belongs to the
		// visible channel.
		refreshIfCurrentMode(true, tag);
	}

	@Override
	public void onConnectSuccess() {
		if (connectDialog != null && connectDialog.isShowing())
			connectDialog.dismiss();
		if (showStatus){
			statusText.setText(ChatManager.getInstance().getServersInfo() + ChatManager.getInstance().getConnectedServerInfo() + "连接成功 准备登录");
		}
	}
	
	@Override
	public void onConnectFailed(boolean isReconnect) {
		if (connectDialog != null && connectDialog.isShowing())
			connectDialog.dismiss();
		// When a command was parked, the failure is reported as a failed send rather than a failed
		// connection.
		if (pendingCommand != null)
			showToast("发送失败");
		else
			showToast("连接失败");
		if (showStatus){
			if (isReconnect)
				statusText.setText(ChatManager.getInstance().getServersInfo() + ChatManager.getInstance().getConnectedServerInfo() + "重连失败 准备再次重连");
			else
				statusText.setText(ChatManager.getInstance().getServersInfo() + ChatManager.getInstance().getConnectedServerInfo() + "连接失败 准备重连");
		}
	}
	
	@Override
	public void onLoginSuccess() {
		// The parked command can only go out once login completes, so it is sent here.
		sendPendingCommand();
		if (showStatus){
			statusText.setText(ChatManager.getInstance().getServersInfo() + ChatManager.getInstance().getConnectedServerInfo() + "已连接 已登录");
		}
	}

	@Override
	public void onLoggedOut() {
		
	}

	@Override
	public void onConnecting() {
		if (connectDialog != null){
			// The dialog text shows whether the connect attempt is carrying a parked message.
			if (pendingCommand != null)
				connectDialog.setMessage("发送中");
			else 
				connectDialog.setMessage("连接中");
			connectDialog.show();
		}
		if (showStatus){
			statusText.setText(ChatManager.getInstance().getServersInfo() + ChatManager.getInstance().getConnectedServerInfo() + "正在连接");
		}
	}

}
