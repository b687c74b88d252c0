/*
 * Wraps the comment list under data.comments; toString nests CommentBean's output, e.g.
 * SubjectCommnetBean [data=CommentBean [comments=[...]]], or data=null when unset.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

/***
 * 专题评论数据
 */
public class SubjectCommnetBean extends BaseData {

    private static final long serialVersionUID = 1L;

    public CommentBean data;

    /**
     * Inner class, so creating one requires an enclosing SubjectCommnetBean instance.
     */
    public class CommentBean extends BaseData {

        private static final long serialVersionUID = 1L;
        public List<CommentInfo> comments;

        @Override
        public String toString() {
            return "CommentBean [comments=" + comments + "]";
        }

    }

    @Override
    public String toString() {
        return "SubjectCommnetBean [data=" + data + "]";
    }

}
