/*
 * Wraps a single SubjectData under data; toString prints data=null until it is set.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

/***
 * 专题数据
 */
public class SubjectDataBean extends BaseData {

    private static final long serialVersionUID = 1L;

    public SubjectData data;

    @Override
    public String toString() {
        return "SubjectDataBean [data=" + data + "]";
    }

}
