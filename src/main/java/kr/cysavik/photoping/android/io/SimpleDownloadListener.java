package kr.cysavik.photoping.android.io;

/**
 * Receives download results; the list download completes with null bytes.
 */
public interface SimpleDownloadListener {

	void onComplete(byte[] bytes);

    void onError();
}
