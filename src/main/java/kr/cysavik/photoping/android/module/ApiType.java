/*
 * Enumerates eight API request kinds, one constant per kind.
 */
package kr.cysavik.photoping.android.module;

public enum ApiType {
    LIKED_ITEM,
    UPLOADED_ITEM,
    UPLOADED_ITEM_BY_GROUP_ID,
    ITEM_BY_GROUP_ID,
    ALL_IDOL,
    SEARCH,
    SEARCH_TAG,
    SOCIAL
}
