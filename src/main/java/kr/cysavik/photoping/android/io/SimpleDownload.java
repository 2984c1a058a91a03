/*
 * Fetches files through the injected HTTP client and writes them to internal storage. A single
 * download goes to an external or temp location, then reports through afterDownload on the UI
 * thread. The list download first clears earlier hot photo files, then saves one temp photo per
 * item.
 */
package kr.cysavik.photoping.android.io;

import android.content.Context;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.ItemHot;
import kr.cysavik.photoping.android.model.Photo;
import kr.cysavik.photoping.android.util.GZLog;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class SimpleDownload {

	SimpleInternalStorage simpleInternalStorage;

	@Bean
	SimpleOkHttp simpleOkHttp;

	@AfterInject
	void afterInject() {
		// Runs once injection is done, so storage is set before any download method uses it.
		simpleInternalStorage = SimpleInternalStorage.getInstance();
	}

	@Background
	public void download(String url, String fileName, boolean isExternal,  SimpleDownloadListener listener) {
		byte[] bytes;

		bytes = simpleOkHttp.download(url);

		// save downloaded file
		if (isExternal) {
			simpleInternalStorage.saveExternal(fileName, bytes);
		} else {
			simpleInternalStorage.saveTemp(fileName, bytes);
		}

		// A null result from the client leads to onError instead of onComplete.
		afterDownload(bytes, listener);
	}

	@Background(delay = 1500)
	public void lazyDownload(String url, String fileName, boolean isExternal,  SimpleDownloadListener listener) {
		download(url, fileName, isExternal, listener);
	}

	@Background
	public void download(List<ItemHot> items, SimpleDownloadListener listener) {

		// delete old hot photos
		Context context = CentralRepository.context;

		for (String filename: context.fileList()) {
			// This is the same marker the names built below contain, so each call removes the
			// files the previous call saved.
			if (filename.contains("aappiinnkk")) {
				GZLog.d("delete hot photo file : %s", filename);
				context.deleteFile(filename);
			}
		}

		// save new hot photos
		CentralRepository repo = CentralRepository_.getInstance_(CentralRepository.context);

		for (int i = 0; i < items.size(); i++) {
			ItemHot hot = items.get(i);

			hot.setIndex(i);
			Item item = hot.getItem();

			byte[] bytes = simpleOkHttp.download(item.getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_ORIGINAL));

			// Example: item 2 with hot version v is saved as the fixed prefix, then v, then the
			// marker text ending in "2.jpg".
			String fileName = "KACTORPHOTOPING" + repo.getItemHotVer() + String.format("aappiinnkklloovveeparkchorong%d.jpg", i);

			GZLog.d("save hot photo : %s", fileName);
			simpleInternalStorage.saveTemp(fileName, bytes);
		}

		// This runs directly on the background thread with null bytes, not through afterDownload.
		listener.onComplete(null);
	}

	@UiThread
	void afterDownload(byte[] bytes, SimpleDownloadListener listener) {
		if (bytes != null) {
			listener.onComplete(bytes);
		} else {
			listener.onError();
		}
	}

}
