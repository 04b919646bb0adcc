/*
 * Keeps one socket to the push server named by ServerConfig and reads its UTF-8 text line by line.
 * Each line is broadcast to the app's own package as an "xmpp" message extra. start() blocks its
 * thread until the stream ends or fails; stop(), called from another thread, closes the socket,
 * which ends the read in start(). The socket field is shared by both methods and is read and
 * written only under the instance lock.
 */
package com.ixnomex.iVMS.business.cloudmessage.xmpp;

import android.content.Intent;
import android.util.Log;

import com.ixnomex.iVMS.config.server.ServerConfig;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.constants.IntentExtras;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送服务器的长连接：每收到一行消息，转发给CloudMessageReceiver
 */
public class XmppConnectionManager {
	private static final String TAG = "XmppConnectionManager";

	private static XmppConnectionManager instance = null;
	/**
	 * Non-null while a start() call owns a connection; guarded by this instance's lock.
	 */
	private Socket socket = null;

	public static synchronized XmppConnectionManager getInstance() {
		if (null == instance) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	private XmppConnectionManager() {
	}

	/** 连接推送服务器并接收消息，直到连接断开或stop() */
	public void start() {
		Socket connection;
		// Claims the field under the lock, so a second concurrent start() returns at once instead
		// of opening another connection.
		synchronized (this) {
			if (null != socket) {
				return;
			}
			connection = new Socket();
			socket = connection;
		}
		try {
			String server = ServerConfig.getXmppServer();
			// The setting is "host:port" split at the last colon, so "host:5222" gives host "host"
			// and port 5222.
			int colon = server.lastIndexOf(':');
			connection.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while (null != (line = reader.readLine())) {
				Intent intent = new Intent("com.ixnomex.iVMS.app.receiver.CloudMessageReceiver");
				// Restricting the broadcast to this package keeps other apps from receiving the
				// pushed lines.
				intent.setPackage(GlobalApplication.getInstance().getPackageName());
				intent.putExtra(IntentExtras.MESSAGE_TYPE, "xmpp");
				intent.putExtra(IntentExtras.EXT, line);
				GlobalApplication.getInstance().sendBroadcast(intent);
			}
		} catch (IOException e) {
			Log.e(TAG, "push connection: " + e.toString());
		} finally {
			// Clears the field only if it still holds this connection, since stop() may already
			// have cleared it and a newer start() may have stored its own socket.
			synchronized (this) {
				if (socket == connection) {
					socket = null;
				}
			}
			// Closes on every exit path; closing a socket that stop() already closed has no
			// further effect.
			close(connection);
		}
	}

	/** 断开推送连接 */
	public void stop() {
		// Takes and clears the socket under the lock but closes it outside; the close makes the
		// blocked readLine in start() throw, so start() finishes.
		Socket connection;
		synchronized (this) {
			connection = socket;
			socket = null;
		}
		if (null != connection) {
			close(connection);
		}
	}

	private static void close(Socket connection) {
		try {
			connection.close();
		} catch (IOException e) {
			Log.e(TAG, "close: " + e.toString());
		}
	}
}
