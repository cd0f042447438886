/*
 * Holds one reply for display. The ids are set but cannot be read back, so only username,
 * replyusername, content and type are exposed.
 */
package com.evnorix.box.entity;

/**
 * One reply under a review. type "0" is a reply to the review itself, "1" a reply to another
 * user (replyusername).
 */
public class ReplyTalkingBean {

    /**
     * id, userid and replyuserid have setters only, so this class never returns them.
     */
    private String id;
    private String userid;
    private String username;
    private String replyuserid;
    /**
     * Only read when type marks a reply to another user, so a reply to the review itself can leave
     * it unset.
     */
    private String replyusername;
    private String content;
    private String type;

    public String getUsername() {
        return username;
    }

    public String getReplyusername() {
        return replyusername;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setReplyuserid(String replyuserid) {
        this.replyuserid = replyuserid;
    }

    public void setReplyusername(String replyusername) {
        this.replyusername = replyusername;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }
}
