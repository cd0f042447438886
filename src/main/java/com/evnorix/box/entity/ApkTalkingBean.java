/*
 * Mirrors the nested layout of a comment-list response as plain getter/setter objects. The top
 * level holds ret and msg, then data holds its own code and msg, then info holds a count, the
 * comment rows and a vote wrapper. Nothing here parses JSON or checks values, and ApkTalkingEntity
 * reads the same layout by hand into ApkTalkingResultBean and VoteBean lists instead of this tree.
 * Every ResultBean field is a String, including the ones that look numeric, so callers must
 * convert them themselves.
 */
package com.evnorix.box.entity;

import java.util.List;

/**
 * Outer envelope: ret and msg sit beside data, which carries a second code and msg of its own.
 * There are therefore two status pairs at different depths.
 */
public class ApkTalkingBean {

    private DataBean data;
    private String msg;
    /**
     * Status code of the whole response; ApkTalkingEntity reads its status through getRet rather
     * than through this class.
     */
    private int ret;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Inner payload; its code and msg are stored independently of the outer ret and msg, and
     * nothing keeps the two pairs in agreement.
     */
    public static class DataBean {

        private int code;
        private InfoBean info;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Holds the paging count, the comment rows and the vote wrapper; count is the same key
         * that ApkTalkingEntity stores as pageTotal.
         */
        public static class InfoBean {

            private int count;
            private List<ResultBean> result;
            private VoteBeanX vote;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public List<ResultBean> getResult() {
                return result;
            }

            public void setResult(List<ResultBean> result) {
                this.result = result;
            }

            public VoteBeanX getVote() {
                return vote;
            }

            public void setVote(VoteBeanX vote) {
                this.vote = vote;
            }

            /**
             * Field-for-field twin of ApkTalkingResultBean, using the same snake_case names as the
             * JSON keys. up, down, star_num, reply_count and create_time are strings, so an empty
             * or non-numeric value reaches the caller as it was set.
             */
            public static class ResultBean {

                private String id;
                private String content;
                private String user_id;
                private String username;
                private String grade;
                private String cover;
                private String star_num;
                private String create_time;
                private String up;
                private String down;
                private String reply;
                private String reply_count;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getUser_id() {
                    return user_id;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public String getUsername() {
                    return username;
                }

                public void setUsername(String username) {
                    this.username = username;
                }

                public String getGrade() {
                    return grade;
                }

                public void setGrade(String grade) {
                    this.grade = grade;
                }

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getStar_num() {
                    return star_num;
                }

                public void setStar_num(String star_num) {
                    this.star_num = star_num;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public void setCreate_time(String create_time) {
                    this.create_time = create_time;
                }

                public String getUp() {
                    return up;
                }

                public void setUp(String up) {
                    this.up = up;
                }

                public String getDown() {
                    return down;
                }

                public void setDown(String down) {
                    this.down = down;
                }

                public String getReply() {
                    return reply;
                }

                public void setReply(String reply) {
                    this.reply = reply;
                }

                public String getReply_count() {
                    return reply_count;
                }

                public void setReply_count(String reply_count) {
                    this.reply_count = reply_count;
                }
            }

            /**
             * Extra wrapper so that info.vote.vote is a list, matching the path that
             * ApkTalkingEntity walks: the info object, then the vote object, then the vote array.
             */
            public static class VoteBeanX {
                private List<VoteBean> vote;

                public List<VoteBean> getVote() {
                    return vote;
                }

                public void setVote(List<VoteBean> vote) {
                    this.vote = vote;
                }

            }
        }
    }
}
