// Replacement for outside helper code that no registry serves: downloads on a worker thread.
package edu.gvsu.masl.asynchttp;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class HttpConnection {
	private final Handler handler;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void file(String url, String path) {
		new Thread() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					Files.copy(in, new File(path).toPath(), REPLACE_EXISTING);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					new File(path).delete();
					handler.sendMessage(handler.obtainMessage(1, e));
				}
			}
		}.start();
	}
}
