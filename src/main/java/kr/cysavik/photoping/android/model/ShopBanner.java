/*
 * Lombok-generated data holder linking a banner id to a photo and a product.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class ShopBanner {
    private long id;
    private Photo photo;
    private Product product;
}
