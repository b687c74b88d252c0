/*
 * Wraps a list of ProductInfo under data.products, with both levels printable through toString.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class PromotionListBean extends BaseData {

    private static final long serialVersionUID = 1L;
    public ProductsList data;

    public class ProductsList extends BaseData {

        private static final long serialVersionUID = 1L;
        public List<ProductInfo> products;

        @Override
        public String toString() {
            return "ProductsList [products=" + products + "]";
        }

    }

    /**
     * Nests the inner toString, e.g. PromotionListBean [data=ProductsList [products=[...]]], or
     * data=null while data is unset.
     */
    @Override
    public String toString() {
        return "PromotionListBean [data=" + data + "]";
    }

}
