package kr.cysavik.photoping.android.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.cysavik.photoping.android.util.GZLog;

/**
 * The app's files: the internal files directory (downloaded hot photos, stored nameplates, the
 * temporary upload and share images) and the external directory (camera output, cropped images,
 * saved photos). init must run first (PhotopingApplication does it).
 */
public class SimpleInternalStorage {

    /**
     * The external directory, the app's directory on external storage (the internal files directory
     * when there is no external storage).
     */
    public static String EXTERNAL_DIRECTORY;

    private static SimpleInternalStorage instance;

    private final Context context;

    private SimpleInternalStorage(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new SimpleInternalStorage(context.getApplicationContext());

        File external = context.getExternalFilesDir(null);
        EXTERNAL_DIRECTORY = (external != null ? external : context.getFilesDir()).getAbsolutePath();
    }

    public static SimpleInternalStorage getInstance() {
        return instance;
    }

    public void save(String fileName, byte[] bytes) {
        write(getFile(fileName), bytes);
    }

    /**
     * Files the app overwrites by name; they live beside the others, where the hot-photo clean-up of
     * SimpleDownload looks for them.
     */
    public void saveTemp(String fileName, byte[] bytes) {
        write(getFile(fileName), bytes);
    }

    public void saveExternal(String fileName, byte[] bytes) {
        write(new File(getExternalPath(fileName)), bytes);
    }

    public File getFile(String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    public String getPath(String fileName) {
        return getFile(fileName).getAbsolutePath();
    }

    public String getPathWithFileProtocol(String fileName) {
        return "file://" + getPath(fileName);
    }

    public String getExternalPath(String fileName) {
        return EXTERNAL_DIRECTORY + "/" + fileName;
    }

    public String getExternalFilePath(String fileName) {
        return new File(getExternalPath(fileName)).getAbsolutePath();
    }

    public String[] list() {
        return context.fileList();
    }

    /**
     * A failed download hands null bytes; nothing is written then.
     */
    private void write(File file, byte[] bytes) {
        if (bytes == null) {
            return;
        }

        file.getParentFile().mkdirs();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            GZLog.e("save %s failed : %s", file.getAbsolutePath(), e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
