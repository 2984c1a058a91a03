/*
 * Pairs an item with a score and index for a hot list, and maps the index to a locally stored
 * photo path.
 */
package kr.cysavik.photoping.android.model;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.util.GZLog;

import lombok.Data;

@Data
public class ItemHot {
    private Item item;
    private int score;
    private int index;

    public String getPhotoFilePath() {

        // The file name combines a fixed prefix, the hot-item version held in CentralRepository
        // and the index, so a new version resolves to different files.
        String fileName = "KACTOR" + "PHOTOPING" + CentralRepository_.getInstance_(CentralRepository.context).getItemHotVer()
                + String.format("aappiinnkklloovveeparkchorong%d.jpg", index);

        GZLog.d("Get Hot Photo FilePath : %s", fileName);
        return SimpleInternalStorage.getInstance().getPathWithFileProtocol(fileName);
    }
}
