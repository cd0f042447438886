/*
 * Holds one page of an app listing together with its paging counters and its selectable option
 * entries. The outer class does no parsing of its own; its values arrive through its setters. Each
 * DataBean row can build itself from a JSONObject or fall back to fixed defaults. The three small
 * option classes share the same four fields (key, name, no, selected) but are separate types, so
 * one cannot be passed where another is expected without copying. A row's progress value sits
 * beside its parsed fields, and parsing never touches it.
 */
package com.evnorix.box.entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkListBean {

    /**
     * Single option entry, kept apart from the options list; nothing in this class links it to any
     * element of that list.
     */
    private OptionBean option;
    private OptionNextBean optionNext;
    /**
     * The four paging counters are stored exactly as given. Nothing here checks that page stays
     * within pageCount, or that pageCount agrees with total divided by pageSize.
     */
    private int page;
    private int pageCount;
    private int pageSize;
    private int total;
    private List<DataBean> data;
    private List<OptionsBean> options;

    public OptionBean getOption() {
        return option;
    }

    public void setOption(OptionBean option) {
        this.option = option;
    }

    public OptionNextBean getOptionNext() {
        return optionNext;
    }

    public void setOptionNext(OptionNextBean optionNext) {
        this.optionNext = optionNext;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    /**
     * Key/name/no/selected record with no behaviour beyond its accessors; it has the same shape as
     * OptionNextBean and OptionsBean.
     */
    public static class OptionBean {

        private String key;
        private String name;
        private int no;
        private boolean selected;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNo() {
            return no;
        }

        public void setNo(int no) {
            this.no = no;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Same shape as OptionBean but a distinct type, used only for the optionNext field.
     */
    public static class OptionNextBean {

        private String key;
        private String name;
        private int no;
        private boolean selected;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNo() {
            return no;
        }

        public void setNo(int no) {
            this.no = no;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * One listing row holding its identity, display text, counters and a client-side progress
     * value. The field names keep the capitalised spelling of the JSON keys they are read from.
     */
    public static class DataBean {

        private int ID;
        private String Name;
        private String Version;
        private String Cover;
        private float Score;
        private int SoftSize;
        private int DownTimes;
        private String Tags;
        private String TagsIds;
        private int WeekTimes;
        private int MonthTimes;
        private int ViewTimes;
        private String Descript;
        /**
         * Starts at -1 and changes only through setProgress. Neither constructor nor init assigns
         * it, so every new row begins at -1, whether parsed or defaulted.
         */
        private int progress = -1;

        /**
         * A null object gives the same defaults as the no-argument constructor. Otherwise each key
         * is read with a strict getter in declaration order, so the first missing or mistyped key
         * throws and stops the sequence. Fields read before it keep their parsed values, while
         * fields after it keep Java defaults (null strings, zero numbers) rather than init's
         * values. For example, if "Tags" is absent, ID through DownTimes are filled, but Tags,
         * TagsIds and Descript stay null instead of the empty strings init would give.
         */
        public DataBean(JSONObject object){
            if (object == null){
                init();
            }else{
                try {
                    ID = object.getInt("ID");
                    Name = object.getString("Name");
                    Version = object.getString("Version");
                    Cover = object.getString("Cover");
                    // Score is read as a double and narrowed to float, so digits beyond float
                    // precision are dropped.
                    Score = (float) object.getDouble("Score");
                    SoftSize = object.getInt("SoftSize");
                    DownTimes = object.getInt("DownTimes");
                    Tags = object.getString("Tags");
                    TagsIds = object.getString("TagsIds");
                    WeekTimes = object.getInt("WeekTimes");
                    MonthTimes = object.getInt("MonthTimes");
                    ViewTimes = object.getInt("ViewTimes");
                    Descript =  object.getString("Descript");

                }catch (JSONException e){
                    // The exception is printed and swallowed, so a JSON error never escapes the
                    // constructor and the caller may receive a partly filled row.
                    e.printStackTrace();
                }
            }
        }
        public DataBean(){
            init();
        }

        /**
         * Sets ID to -1, Version to "v0.0", every other string to empty and every counter to zero;
         * progress is left untouched.
         */
        private void init(){
            ID = -1;
            Name = "";
            Version = "v0.0";
            Cover = "";
            Score = 0;
            SoftSize = 0;
            DownTimes = 0;
            Tags = "";
            TagsIds = "";
            WeekTimes = 0;
            MonthTimes = 0;
            ViewTimes = 0;
            Descript = "";
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String Version) {
            this.Version = Version;
        }

        public String getCover() {
            return Cover;
        }

        public void setCover(String Cover) {
            this.Cover = Cover;
        }

        public float getScore() {
            return Score;
        }

        public void setScore(float Score) {
            this.Score = Score;
        }

        public int getSoftSize() {
            return SoftSize;
        }

        public void setSoftSize(int SoftSize) {
            this.SoftSize = SoftSize;
        }

        public int getDownTimes() {
            return DownTimes;
        }

        public void setDownTimes(int DownTimes) {
            this.DownTimes = DownTimes;
        }

        public String getTags() {
            return Tags;
        }

        public void setTags(String Tags) {
            this.Tags = Tags;
        }

        public String getTagsIds() {
            return TagsIds;
        }

        public void setTagsIds(String TagsIds) {
            this.TagsIds = TagsIds;
        }

        public int getWeekTimes() {
            return WeekTimes;
        }

        public void setWeekTimes(int WeekTimes) {
            this.WeekTimes = WeekTimes;
        }

        public int getMonthTimes() {
            return MonthTimes;
        }

        public void setMonthTimes(int MonthTimes) {
            this.MonthTimes = MonthTimes;
        }

        public int getViewTimes() {
            return ViewTimes;
        }

        public void setViewTimes(int ViewTimes) {
            this.ViewTimes = ViewTimes;
        }

        public String getDescript() {
            return Descript;
        }

        public void setDescript(String Descript) {
            this.Descript = Descript;
        }
    }

    /**
     * Third copy of the key/name/no/selected shape, used as the element type of the options list.
     */
    public static class OptionsBean {

        private String key;
        private String name;
        private int no;
        private boolean selected;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNo() {
            return no;
        }

        public void setNo(int no) {
            this.no = no;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
