package com.velbetec.speechtrainer.net;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Static factory for plain TCP sockets to the recognizer host; every entry point is synchronized
 * on the class, so socket creation is serialized.
 */
public class SocketFactory2 {

	public static synchronized PoolableSocket openDefault() throws IOException {
		return open(TrainerApplication.getSettings().getSipServerAddress(), TrainerApplication.getSettings().getSipServerPort());
	}

	public static synchronized PoolableSocket open(String host, int port) throws IOException {
		return create(host, port);
	}

	public synchronized static PoolableSocket create(String host, int port) throws IOException {
		return new PoolableSocket(host, port);
	}

	public static class PoolableSocket extends Socket implements PoolableConnection {

		/**
		 * Sets a 15 s read timeout and disables Nagle before connecting, then connects with a 10 s
		 * connect timeout. The host may resolve first to either an IPv4 or an IPv6 address.
		 */
		PoolableSocket(String host, int port) throws IOException {
			Logger.debug("SP_ST PoolableSocket", "Creating socket to " + host + ":" + port);
			setSoTimeout(15 * 1000);
			setTcpNoDelay(true);
			InetAddress inetAddress = InetAddress.getByName(host);
			Logger.debug("SP_ST PoolableSocket", "\nInet4Address %s\n", inetAddress.toString());
			// This second socket is opened to the same address, logged and closed; it is separate
			// from the socket this object connects.
			Socket s = new Socket(inetAddress, port);
			Logger.debug("SP_ST PoolableSocket", "\nSocket %s\n", s.toString());
			s.close();
			InetSocketAddress iaddress = new InetSocketAddress(host, port);
			Logger.debug("SP_ST PoolableSocket", "\nInetSocketAddress %s\n", iaddress.toString());

			connect(iaddress, 10 * 1000);
			Logger.debug("SP_ST PoolableSocket", "Socket connected to " + host + ":" + port + ". Remote IP is " + remoteHostAddress());
			// Result is discarded; the call only logs the first IPv4 address and can throw
			// UnknownHostException after a successful connect.
			resolveInet4Address(host);
		}

		/**
		 * Returns the first IPv4 entry among all resolved addresses, or null when the host has
		 * only non-IPv4 addresses.
		 */
		private static Inet4Address resolveInet4Address(String hostName) throws UnknownHostException {

			InetAddress[] addresses = InetAddress.getAllByName(hostName);

			for (InetAddress address : addresses) {
				if ((address instanceof Inet4Address)) {
					Inet4Address inetAddress = (Inet4Address) address;
					Logger.debug("SP_ST PoolableSocket", "\nAddress in getInet4AddressByName is %s\n", inetAddress.toString());
					return inetAddress;
				}
			}
			Logger.debug("SP_ST PoolableSocket", "\nNo Inet4Address found");
			return null;
		}

		private String remoteHostAddress() {
			// Only valid after connect; unconnected sockets return a null remote address.
			InetSocketAddress remoteAddress = (InetSocketAddress) getRemoteSocketAddress();
			String address = remoteAddress.getAddress().getHostAddress(); // Return the IP address as a String.
			return address;
		}

		public void release() {
		}

	}

}
