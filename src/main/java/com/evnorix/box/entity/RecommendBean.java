/*
 * Typed mirror of a recommendation response's JSON tree. It holds the root ret and msg, a nested
 * data object with code and msg, and data.info with a total, a list of HomesBean and an untyped
 * comments list. It has no parsing code and only holds values given to its setters, so every level
 * may be null until set.
 */
package com.evnorix.box.entity;

import java.util.List;

public class RecommendBean {

    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int code;
        private String msg;
        private InfoBean info;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public static class InfoBean {
            /**
             * An int, so it is 0 until set; RecommendEntity reads the same "total" key into its
             * pageTotal.
             */
            private int total;
            private List<HomesBean> homes;
            /**
             * The element type is a wildcard, so readers get Object entries and must cast them.
             */
            private List<?> comments;

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public List<HomesBean> getHomes() {
                return homes;
            }

            public void setHomes(List<HomesBean> homes) {
                this.homes = homes;
            }

            public List<?> getComments() {
                return comments;
            }

            public void setComments(List<?> comments) {
                this.comments = comments;
            }

        }
    }
}
