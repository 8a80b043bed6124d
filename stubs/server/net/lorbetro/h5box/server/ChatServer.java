/*
 * A connection gets a Member when it becomes active and loses it when it closes. Every command is
 * handled while holding the Store's lock, the same lock the HTTP endpoints take, so chat and API
 * handling never interleave. The idle handler closes a connection that has read nothing for three
 * heart periods. It sends UserCmd_Heart after one period in which nothing was written.
 */
package net.lorbetro.h5box.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the chat server the app dials (listed by MsgServers_j.ss): Netty on 127.0.0.1, two
 * ephemeral ports (the app moves to the next server after a loss), one JSON object a line with the
 * command name under "cmd". A connection logs in by device, and by user when the app has a session;
 * a user logging in again elsewhere gets the older connection a UserCmd_LogOut 403. Speech is
 * relayed to the other members of its room: "" is the world, a game id is that game's room.
 */
public class ChatServer {

	/** one connection */
	static class Member {
		String devId, name = "", head = "";
		int userId, gender;
		/** the joined game room, null for none */
		String room;
		boolean loggedIn;
	}

	/** seconds between the server's UserCmd_Heart; a connection silent for 3 of them is closed */
	public int heartSeconds = 30;
	/** the times MsgServers_j.ss gives the app, in seconds */
	public int readIdleTime = 120, reconnectTime1 = 60, reconnectTime2 = 20;
	/** what was said, one line each, oldest first: "room|userId|content" */
	public final List<String> said = new ArrayList<>();

	final Map<Channel, Member> members = new ConcurrentHashMap<>();
	private final Store store;
	private final EventLoopGroup group = new NioEventLoopGroup(2, new DefaultThreadFactory("chat-server", true));
	private final List<Channel> listeners = new ArrayList<>();

	private ChatServer(Store store) {
		this.store = store;
	}

	static ChatServer start(Store store) throws InterruptedException {
		ChatServer server = new ChatServer(store);
		ServerBootstrap bootstrap = new ServerBootstrap().group(server.group).channel(NioServerSocketChannel.class)
				.childHandler(server.new Initializer());
		for (int i = 0; i < 2; i++) {
			server.listeners.add(bootstrap.bind("127.0.0.1", 0).sync().channel());
		}
		return server;
	}

	public List<Integer> ports() {
		List<Integer> ports = new ArrayList<>();
		for (Channel c : listeners) {
			ports.add(((InetSocketAddress) c.localAddress()).getPort());
		}
		return ports;
	}

	/** the user ids of the connections logged in as users */
	public List<Integer> online() {
		List<Integer> ids = new ArrayList<>();
		for (Member m : members.values()) {
			if (m.loggedIn && m.userId > 0) {
				ids.add(m.userId);
			}
		}
		return ids;
	}

	/** Ends every connection, as a server going down does; the listeners stay. */
	public void dropAll() {
		for (Channel c : members.keySet()) {
			c.close();
		}
	}

	public void stop() {
		for (Channel c : listeners) {
			c.close();
		}
		dropAll();
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
	}

	private class Initializer extends ChannelInitializer<SocketChannel> {
		@Override
		protected void initChannel(SocketChannel ch) {
			ch.pipeline().addLast(new DelimiterBasedFrameDecoder(8 * 1024, Delimiters.lineDelimiter()),
					new StringDecoder(StandardCharsets.UTF_8), new StringEncoder(StandardCharsets.UTF_8),
					new IdleStateHandler(heartSeconds * 3, heartSeconds, 0), handler);
		}
	}

	private final ChannelHandler handler = new Handler();

	@ChannelHandler.Sharable
	private class Handler extends SimpleChannelInboundHandler<String> {

		@Override
		public void channelActive(ChannelHandlerContext ctx) {
			members.put(ctx.channel(), new Member());
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			members.remove(ctx.channel());
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
			if (evt instanceof IdleStateEvent) {
				if (evt == IdleStateEvent.READER_IDLE_STATE_EVENT || evt == IdleStateEvent.FIRST_READER_IDLE_STATE_EVENT) {
					ctx.close();
				} else {
					send(ctx.channel(), command("UserCmd_Heart"));
				}
			}
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, String line) throws Exception {
			Member me = members.get(ctx.channel());
			// Blank lines and the text ping are dropped before JSON parsing; any other line that
			// is not JSON throws, and exceptionCaught then closes the connection.
			if (me == null || line.trim().isEmpty() || "ping".equals(line.trim())) {
				return;
			}
			JSONObject in = new JSONObject(line);
			synchronized (store) {
				switch (in.optString("cmd")) {
					case "RegCmd_Login":
					case "RegCmd_ReConnect":
						login(ctx.channel(), me, in);
						break;
					case "UserCmd_LogOut":
						me.userId = 0;
						me.loggedIn = false;
						send(ctx.channel(), command("UserCmd_LogOut").put("msg", 0));
						break;
					case "ChatCmd_JoinRoom":
						me.room = in.optString("room", null);
						break;
					case "ChatCmd_LeaveRoom":
						me.room = null;
						break;
					case "ChatCmd_Speak":
						speak(ctx.channel(), me, in);
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}

	/** A known user logs in as that user, anyone else with a device id as a guest. */
	private void login(Channel channel, Member me, JSONObject in) throws Exception {
		String devId = in.optString("devId");
		// A login without devId gets no reply and leaves the member unchanged.
		if (devId.isEmpty()) {
			return;
		}
		me.devId = devId;
		Store.User user = store.users.get(in.optInt("userId"));
		me.userId = user == null ? 0 : user.id;
		if (user != null) {
			me.name = in.optString("name", user.nickname);
			me.head = in.optString("head", store.img(user.headImg));
			me.gender = in.optInt("gender", user.gender);
			for (Map.Entry<Channel, Member> e : members.entrySet()) {
				Member other = e.getValue();
				if (other != me && other.loggedIn && other.userId == user.id) {
					other.userId = 0;
					other.loggedIn = false;
					send(e.getKey(), command("UserCmd_LogOut").put("msg", 403));
				}
			}
		}
		me.loggedIn = true;
		send(channel, command("RegCmd_Login"));
	}

	/** Only a logged-in user speaks; the line goes to the room's other members. */
	private void speak(Channel channel, Member me, JSONObject in) throws Exception {
		if (!me.loggedIn || me.userId == 0) {
			return;
		}
		String room = in.optString("room");
		// Speech naming a room the speaker has not joined is dropped; an empty room is the world
		// and reaches every logged-in member.
		if (!room.isEmpty() && !room.equals(me.room)) {
			return;
		}
		JSONObject out = command("ChatCmd_Speak").put("name", me.name).put("gender", me.gender).put("userId", me.userId)
				.put("head", me.head).put("room", room).put("type", in.optInt("type", 1)).put("content", in.opt("content"));
		said.add(room + "|" + me.userId + "|" + in.opt("content"));
		for (Map.Entry<Channel, Member> e : members.entrySet()) {
			Member other = e.getValue();
			if (e.getKey() != channel && other.loggedIn && (room.isEmpty() || room.equals(other.room))) {
				send(e.getKey(), out);
			}
		}
	}

	private static JSONObject command(String cmd) {
		try {
			return new JSONObject().put("cmd", cmd);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(Channel channel, JSONObject json) {
		channel.writeAndFlush(json.toString() + "\n");
	}
}
