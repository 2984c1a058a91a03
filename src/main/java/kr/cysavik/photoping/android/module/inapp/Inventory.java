package kr.cysavik.photoping.android.module.inapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products the user owns, as the billing service reported them, with their item type
 * ("inapp").
 */
public class Inventory {
    /** sku -> item type */
    Map<String, String> mOwnedSkus = new LinkedHashMap<String, String>();

    Inventory() {
    }

    void addOwnedSku(String sku, String itemType) {
        mOwnedSkus.put(sku, itemType);
    }

    /** The owned skus of the given item type, in the order the service listed them. */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, String> ownedSku : mOwnedSkus.entrySet()) {
            if (ownedSku.getValue().equals(itemType)) {
                result.add(ownedSku.getKey());
            }
        }
        return result;
    }
}
