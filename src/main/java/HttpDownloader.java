import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs one HTTP request at a time on its own thread and lets the caller poll for the outcome.
 * write2 starts a GET through start4, which refuses to start while a request is running, clears
 * the result fields and launches run on a new thread. run sends GET when no body is stored and
 * POST otherwise, requires status 200, reads the response into a buffer and clears running whether
 * it succeeds or fails. getBytes and getCount expose the body and status only after running turns
 * false. setReadOnly serves as the poll: it checks the idle timeout and reports whether work is
 * still running. close resets the results and throws if a request is still running.
 */
public final class HttpDownloader implements Runnable, RecordStore {

	// 処理中かどうか
	private volatile boolean running;

	private volatile String url;

	private volatile byte[] body;

	private volatile int expectedSize;

	private volatile int received;

	private volatile int responseCode;

	private volatile Throwable error;

	private HttpConnection connection;

	/**
	 * Time of the last progress, set by touch when the request starts, after the buffer is
	 * allocated and after each successful read.
	 */
	private long lastActivity;

	private long timeoutMillis;

	private boolean sendBinaryHeader;

	/**
	 * size still sets the minimum receive buffer, since run takes the larger of it and the
	 * response length.
	 */
	public final synchronized void write2(String address, byte[] data, int size, long timeout) {
		// 渡された本文とタイムアウトは使わずにGETで開始する
		this.start4(address, null, size, 60000L, false);
	}

	private synchronized void start4(String address, byte[] data, int size, long timeout, boolean binary) {
		// 処理中であればエラー
		if (this.isOpen()) {
			throw new IllegalStateException();
		}

		this.setRunning(true);
		this.url = address;
		this.body = data;
		this.expectedSize = size;
		this.received = 0;
		this.responseCode = 0;
		this.error = null;
		// A zero or negative timeout turns off the idle check in checkIdleTimeout.
		if (timeout <= 0L) {
			timeout = 0L;
		}

		this.timeoutMillis = timeout;
		this.sendBinaryHeader = false;
		(new Thread(this)).start();
	}

	public final synchronized void close() {
		if (isOpen()) {
			throw new IllegalStateException();
		}

		this.setRunning(false);
		this.url = null;
		this.body = null;
		this.expectedSize = 0;
		this.received = 0;
		this.responseCode = 0;
		this.error = null;
		this.timeoutMillis = 0L;
		this.sendBinaryHeader = false;
	}

	public final synchronized boolean isOpen() {
		return this.running;
	}

	public final synchronized boolean setReadOnly(boolean flag) {
		this.checkIdleTimeout();
		return this.running;
	}

	/**
	 * Bytes received so far; it can be read as progress while the request is still running.
	 */
	public final int getVersion() {
		return this.received;
	}

	/**
	 * Body and status read as null and 0 until the request finishes.
	 */
	public final byte[] getBytes() {
		return this.isOpen() ? null : this.body;
	}

	public final int getCount() {
		return this.isOpen() ? 0 : this.responseCode;
	}

	public final void run() {
		this.connection = null;
		OutputStream output = null;
		InputStream input = null;

		try {
			try {
				this.touch();

				if (this.body == null) {
					// Connector mode 1 opens for reading only and mode 3 for reading and writing;
					// the third argument requests timeout exceptions.
					this.connection = (HttpConnection) Connector.open(this.url, 1, true);
					this.connection.setRequestMethod("GET");
				} else {
					this.connection = (HttpConnection) Connector.open(this.url, 3, true);
					this.connection.setRequestMethod("POST");
					if (this.sendBinaryHeader) {
						this.connection.setRequestProperty("Content-Type", "application/octet-stream");
					}

					// 出力
					output = this.connection.openOutputStream();
					output.write(this.body);
				}

				// 入力
				input = this.connection.openInputStream();
				int responseCode = this.connection.getResponseCode();
				this.responseCode = responseCode;
				if (responseCode != 200) {
					// ステータスコードが200以外ならエラーにする
					throw new RuntimeException(new StringBuffer("responce code is not HTTP_OK : ")
							.append(this.responseCode).toString());
				}

				// 応答の長さと指定サイズの大きい方で受信バッファを確保する
				long contentLength = this.connection.getLength();
				// An unknown length of -1 leaves the given size in place. Example: size 4096 with
				// length 10000 allocates 10000 bytes, and with length -1 it allocates 4096.
				this.expectedSize = this.expectedSize > contentLength ? this.expectedSize : (int) contentLength;

				this.body = null;
				this.body = new byte[this.expectedSize];

				this.touch();

				int read;
				// Reads until the buffer is full or the stream ends with -1; a zero-byte read just
				// yields and tries again.
				do {
					if ((read = input.read(this.body, this.received, this.expectedSize - this.received)) > 0) {
						this.received += read;
						this.touch();
					}

					Thread.yield();
				} while (this.received != this.expectedSize && read >= 0);

				// 途中で終わった場合は受け取った分に切り詰める
				if (this.received != this.expectedSize) {
					byte[] trimmed = new byte[this.received];
					System.arraycopy(this.body, 0, trimmed, 0, this.received);
					this.body = trimmed;
				}
			} finally {
				// 残っているストリームと接続をクローズする
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}

				if (this.connection != null) {
					this.connection.close();
				}
			}
		} catch (Throwable e) {
			// A failure after a 200 status resets the code to 0, so getCount reports 200 only for
			// a complete download, while other codes are kept.
			if (this.responseCode == 200) {
				this.responseCode = 0;
			}

			// Dropping the body makes getBytes return null after any failure.
			this.body = null;
			this.error = e;
		} finally {
			this.connection = null;
		}

		// エラーがあってもなくても作業終了を知らせる
		this.setRunning(false);
	}

	private synchronized void setRunning(boolean flag) {
		this.running = flag;
	}

	private synchronized void touch() {
		this.lastActivity = System.currentTimeMillis();
	}

	/**
	 * Called from setReadOnly. When more than timeoutMillis have passed since lastActivity it
	 * closes the connection, but only run clears running.
	 */
	private synchronized void checkIdleTimeout() {
		if (this.timeoutMillis <= 0L) {
			return;
		}

		long now = System.currentTimeMillis();
		if (now - this.lastActivity <= this.timeoutMillis) {
			return;
		}

		this.closeConnection();
	}

	private synchronized void closeConnection() {
		if (!this.isOpen()) {
			return;
		}

		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Throwable e) {
				// A failure while closing is ignored.
				return;
			}
		}
	}

}
