/*
 * Plain mirror of an apk-detail response in three nested levels. The outer envelope holds ret and
 * msg, DataBean holds a second code and msg plus an InfoBean, and InfoBean holds the app fields
 * and lists. Nothing here reads JSON, checks values or fills in defaults. A caller walks getData()
 * and then getInfo(), and either step returns null if that level was never set.
 */
package com.evnorix.box.entity;

import java.util.List;

/**
 * apk的详情bean
 */


public class ApkDetailBean {

    /**
     * Null until setData is called, so getData().getInfo() needs a null check on the first step.
     */
    private DataBean data;
    private String msg;
    /**
     * Status code of the outer envelope, 0 by default; DataBean carries a separate code and msg,
     * and nothing here relates the two.
     */
    private int ret;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Middle level of the response, holding its own code and msg pair beside the info object; code
     * is 0 and msg and info are null until set.
     */
    public static class DataBean {

        private int code;
        private String msg;
        private InfoBean info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public InfoBean getInfo() {
            return info;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        /**
         * Detail record for one app. Nearly every scalar field is a String, including counts,
         * ratings and flags such as down_num, stars, has_ad and comments_count, so callers must
         * parse them themselves; collection_status is the only int.
         */
        public static class InfoBean {

            private String id;
            private String name;
            private String icon;
            private String size;
            private String down_num;
            private String stars;
            private String a_status;
            private String a_url;
            private String update_time;
            private String company;
            private String version;
            private String has_ad;
            private String has_buy;
            private String has_net;
            private String version_need;
            private String google_notice;
            private String content;
            private String screenshot_type;
            private String game_skill;
            private String update_info;
            private String language;
            /**
             * Defaults to 0 when never set, unlike the String fields, which default to null.
             */
            private int collection_status;
            /**
             * Each list field holds whatever list was passed to its setter, and its getter returns
             * that same list object, so a change made through one reference is seen through every
             * other.
             */
            private List<String> tags;
            private List<ScreenshotBean> screenshot;
            private List<SimilarBean> similar;
            private List<CommentsBean> comments;
            /**
             * Comment count is kept as text, separately from the comments list; nothing here keeps
             * it equal to that list's size.
             */
            private String comments_count;
            private List<StarsArrayBean> starsArray;
            private List<VoteBean> vote;


            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getSize() {
                return size;
            }

            public String getDown_num() {
                return down_num;
            }

            public String getStars() {
                return stars;
            }

            public String getA_status() {
                return a_status;
            }

            public String getA_url() {
                return a_url;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public String getCompany() {
                return company;
            }

            public String getVersion() {
                return version;
            }

            public String getHas_ad() {
                return has_ad;
            }

            public String getHas_buy() {
                return has_buy;
            }

            public String getHas_net() {
                return has_net;
            }

            public String getVersion_need() {
                return version_need;
            }

            public String getGoogle_notice() {
                return google_notice;
            }

            public String getContent() {
                return content;
            }

            public String getScreenshot_type() {
                return screenshot_type;
            }

            public String getGame_skill() {
                return game_skill;
            }

            public String getUpdate_info() {
                return update_info;
            }

            public String getLanguage() {
                return language;
            }

            public int getCollection_status() {
                return collection_status;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public void setDown_num(String down_num) {
                this.down_num = down_num;
            }

            public void setStars(String stars) {
                this.stars = stars;
            }

            public void setA_status(String a_status) {
                this.a_status = a_status;
            }

            public void setA_url(String a_url) {
                this.a_url = a_url;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public void setHas_ad(String has_ad) {
                this.has_ad = has_ad;
            }

            public void setHas_buy(String has_buy) {
                this.has_buy = has_buy;
            }

            public void setHas_net(String has_net) {
                this.has_net = has_net;
            }

            public void setVersion_need(String version_need) {
                this.version_need = version_need;
            }

            public void setGoogle_notice(String google_notice) {
                this.google_notice = google_notice;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setScreenshot_type(String screenshot_type) {
                this.screenshot_type = screenshot_type;
            }

            public void setGame_skill(String game_skill) {
                this.game_skill = game_skill;
            }

            public void setUpdate_info(String update_info) {
                this.update_info = update_info;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public void setCollection_status(int collection_status) {
                this.collection_status = collection_status;
            }

            public List<String> getTags() {
                return tags;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }

            public List<ScreenshotBean> getScreenshot() {
                return screenshot;
            }

            public void setScreenshot(List<ScreenshotBean> screenshot) {
                this.screenshot = screenshot;
            }

            public List<SimilarBean> getSimilar() {
                return similar;
            }

            public void setSimilar(List<SimilarBean> similar) {
                this.similar = similar;
            }

            public List<CommentsBean> getComments() {
                return comments;
            }

            public void setComments(List<CommentsBean> comments) {
                this.comments = comments;
            }

            public String getComments_count() {
                return comments_count;
            }

            public void setComments_count(String comments_count) {
                this.comments_count = comments_count;
            }

            public List<StarsArrayBean> getStarsArray() {
                return starsArray;
            }

            public void setStarsArray(List<StarsArrayBean> starsArray) {
                this.starsArray = starsArray;
            }

            public List<VoteBean> getVote() {
                return vote;
            }

            public void setVote(List<VoteBean> vote) {
                this.vote = vote;
            }
        }
    }
}
