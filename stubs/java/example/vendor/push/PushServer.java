// Stand-in for the vendor's push (XMPP) server, push.vendor.example:5222, that
// business.cloudmessage.xmpp.XmppConnectionManager dials (ServerConfig: the system property ivms.push.server
// points it at this one). A server on this machine's loopback address: it keeps the connections of its clients
// and sends each alarm line handed to it, in order, to every connected client.
package example.vendor.push;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushServer {
	private final ServerSocket serverSocket;
	private final List<Socket> clients = new ArrayList<Socket>();
	private final Thread acceptor;

	/** Listens on a free port of the loopback address. */
	public PushServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket client = serverSocket.accept();
						synchronized (clients) {
							clients.add(client);
						}
					}
				} catch (IOException e) {
					// stopped
				}
			}
		}, "push-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public int getClientCount() {
		synchronized (clients) {
			return clients.size();
		}
	}

	/** Sends one alarm line to each connected client; a client whose connection is gone is dropped. */
	public void send(String line) {
		byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
		synchronized (clients) {
			for (Iterator<Socket> i = clients.iterator(); i.hasNext();) {
				try {
					i.next().getOutputStream().write(bytes);
				} catch (IOException e) {
					i.remove();
				}
			}
		}
	}

	/** Stops listening (the accepting thread has let go of the port when this returns) and closes the clients' connections. */
	public void stop() throws IOException, InterruptedException {
		serverSocket.close();
		acceptor.join();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
			clients.clear();
		}
	}
}
