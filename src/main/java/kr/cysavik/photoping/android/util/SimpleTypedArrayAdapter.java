/*
 * Thin wrapper over a TypedArray that passes lookups straight through and adds a default for
 * strings.
 */
package kr.cysavik.photoping.android.util;

import android.content.res.TypedArray;

public class SimpleTypedArrayAdapter {
    private TypedArray typedArray;

    public SimpleTypedArrayAdapter(TypedArray typedArray) {
        this.typedArray = typedArray;
    }

    public int getColor(int index, int defValue) {
        return typedArray.getColor(index, defValue);
    }

    public int getInt(int index, int defValue) {
        return typedArray.getInt(index, defValue);
    }

    public int getResourceId(int index, int defValue) {
        return typedArray.getResourceId(index, defValue);
    }

    public static SimpleTypedArrayAdapter getInstance(TypedArray typedArray) {
        return new SimpleTypedArrayAdapter(typedArray);
    }

    public String getString(int index, String defValue) {
        // TypedArray.getString takes no default, so a null result for an absent attribute is
        // replaced with defValue here.
        String ret = typedArray.getString(index);
        if (ret == null) {
            return defValue;
        }
        return ret;
    }

    /**
     * Releases the wrapped array. No getter on this adapter should be called after this.
     */
    public void recycle() {
        typedArray.recycle();
    }
}
