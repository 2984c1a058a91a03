/*
 * Static helpers. One parses a query string into decoded values. One reads a whole file into
 * memory after checking that it is a readable, non-empty, absolute, non-directory file. Two ask
 * the PackageManager whether any activity can handle an intent.
 */
package kr.cysavik.photoping.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class
 */
public class GZUtil {
    /**
     * Keeps only pieces with exactly one key and one value. Example: "a=1&b&c=x=y&d=" gives {a=1}.
     * "b" has no value, "c=x=y" splits into three parts, and "d=" splits into one part because
     * split drops trailing empty strings. Values are URL-decoded but keys are not, and a repeated
     * key keeps its last value.
     */
    public static Map<String, String> parseQueryString(String paramString) {
        HashMap<String, String> localHashMap = new HashMap<String, String>();
        String[] parms = paramString.split("&");

        for (int i = 0; i < parms.length; i++) {
            String[] keys = parms[i].split("=");
            if (keys.length == 2) {
                try {
                    localHashMap.put(keys[0], URLDecoder.decode(keys[1], "UTF8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return localHashMap;
    }

    public static boolean isContainBytesFromFile(File paramFile) {
        // A relative path, an empty file or a directory all give false.
        if ((paramFile != null) && (paramFile.exists()) && (paramFile.canRead()) && (!paramFile.isDirectory()) && (paramFile.isAbsolute()) && (paramFile.length() >= 1L))
            return true;
        else
            return false;
    }

    /**
     * Returns null when the path is null, when it fails isContainBytesFromFile, or when reading
     * throws; otherwise returns the whole file content.
     */
    public static byte[] getBytesFromFilePath(String paramString) {
        byte[] ret = null;

        if (paramString != null) {
            File file = new File(paramString);

            if ( isContainBytesFromFile(file) ) {

                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // The output buffer is presized to the file length. Reads are taken in chunks
                    // of up to 65535 bytes until read returns -1.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
                    byte[] buf = new byte[65535];

                    while (true) {
                        int len = fileInputStream.read(buf);
                        if (len == -1) {
                            bos.flush();
                            ret = bos.toByteArray();
                            bos.close();
                            fileInputStream.close();
                            break;
                        }

                        bos.write(buf, 0, len);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }


    /**
     * 해당하는 intent 를 처리하는 activity 가 있는지 확인
     * @param context intent 처리 할 context
     * @param action 암시적 intent
     * @return boolean true/false
     */
    public static boolean isIntentAvailable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);

        // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category,
        // which are the ones an implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * 해당하는 intent 를 처리하는 activity 가 있는지 확인
     * @param context intent 처리 할 context
     * @param intent intent
     * @return boolean true/false
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        final PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }
}
