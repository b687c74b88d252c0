/*
 * Holds a product type's id and name as strings; toString prints both, showing null for any field
 * left unset.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class ProductTypeBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String typeId;
    public String typeName;

    @Override
    public String toString() {
        return "ProductTypeBean [typeId=" + typeId + ", typeName=" + typeName + "]";
    }

}
