/*
 * Holds one comment record. level gives its type, and the data sits in info as a Comment or in
 * info1 as a ChildComment, which lacks create_time.
 */
package com.sydera.gimeiwallper.model_data.about_comment;

import java.io.Serializable;

public class CommentData implements Serializable {

    public int level;//评论类型

    public Comment info;

    public ChildComment info1;
    
    /**
     * These inner classes are not static, so each instance needs an enclosing CommentData, and
     * serializing one also writes that outer object.
     */
    public class Comment implements Serializable{
        public String id;
        public String videoid;
        public String userid;
        public String com_userid;
        public String create_time;
        public String avatar;
        public String nickname;
        public String content;

    }
    public class ChildComment implements Serializable{
        public String id;
        public String videoid;
        public String userid;
        public String com_userid;
        public String avatar;
        public String nickname;
        public String content;

    }
}
