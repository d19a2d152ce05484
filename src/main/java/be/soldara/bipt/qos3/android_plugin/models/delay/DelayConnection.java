/*
 * Holds the state of one delay-measurement websocket: the socket, a connect-timing record and a
 * proxy listener. ProxyWebSocketListener is an OkHttp WebSocketListener that passes every callback
 * to one inner listener. That inner listener can be replaced or cleared at any time, so one
 * listener object can stay registered while the code that handles its events changes. While no
 * inner listener is set, events are dropped.
 */
package be.soldara.bipt.qos3.android_plugin.models.delay;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class DelayConnection {
	private WebSocket websocket;
	/**
	 * Starts non-null, so getConnect works before any setter is called.
	 */
	private DelayMeasurementConnect connect = new DelayMeasurementConnect();
	private ProxyWebSocketListener proxyListener;

	public static class ProxyWebSocketListener extends WebSocketListener {
		/**
		 * May be null, either from the constructor or after removeListener, so each callback
		 * checks it before forwarding.
		 */
		private WebSocketListener currentListener;
		
		public ProxyWebSocketListener(WebSocketListener current) {
			this.currentListener = current;
		}
		
		/**
		 * Events that arrive after this call go to newListener; events already delivered are not
		 * replayed.
		 */
		public void replaceListener(WebSocketListener newListener) {
			this.currentListener = newListener;
		}
		
		/**
		 * From here on, every callback is ignored until replaceListener sets a listener again.
		 */
		public void removeListener() {
			this.currentListener = null;
		}
		
		@Override
		public void onOpen(WebSocket webSocket, Response response) {
			if (this.currentListener != null) {
				this.currentListener.onOpen(webSocket, response);
			}
		}
		
		@Override
		public void onMessage(WebSocket webSocket, String text) {
			if (this.currentListener != null) {
				this.currentListener.onMessage(webSocket, text);
			}
		}
		
		@Override
		public void onMessage(WebSocket webSocket, ByteString bytes) {
			if (this.currentListener != null) {
				this.currentListener.onMessage(webSocket, bytes);
			}
		}
		
		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			if (this.currentListener != null) {
				this.currentListener.onClosing(webSocket, code, reason);
			}
		}
		
		@Override
		public void onClosed(WebSocket webSocket, int code, String reason) {
			if (this.currentListener != null) {
				this.currentListener.onClosed(webSocket, code, reason);
			}
		}
		
		@Override
		public void onFailure(WebSocket webSocket, Throwable t, Response response) {
			if (this.currentListener != null) {
				this.currentListener.onFailure(webSocket, t, response);
			}
		}
	}
	
	/**
	 * @return the websocket
	 */
	public WebSocket getWebsocket() {
		return websocket;
	}

	/**
	 * @return the connect
	 */
	public DelayMeasurementConnect getConnect() {
		return connect;
	}

	/**
	 * @return the proxyListener
	 */
	public ProxyWebSocketListener getProxyListener() {
		return proxyListener;
	}

	/**
	 * @param websocket the websocket to set
	 */
	public void setWebsocket(WebSocket websocket) {
		this.websocket = websocket;
	}

	/**
	 * @param connect the connect to set
	 */
	public void setConnect(DelayMeasurementConnect connect) {
		this.connect = connect;
	}

	/**
	 * @param proxyListener the proxyListener to set
	 */
	public void setProxyListener(ProxyWebSocketListener proxyListener) {
		this.proxyListener = proxyListener;
	}
}
