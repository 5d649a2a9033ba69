/*
 * Holds an activity record for the OSS service: a return code and message, a DataBean of text
 * strings, and a TableBean with the activity's times, status and page link. isValidate checks the
 * TableBean against the current clock in epoch seconds. getActivityDetailsFullUrl joins the
 * TableBean page link with tokens taken from Oss.get() and the language from LanguageUtils into a
 * query string. Both methods work only from the table part, and they treat a missing table as "not
 * valid" or as an empty link.
 */
package com.talririo.smartcall.entity;

import android.text.TextUtils;

import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.LanguageUtils;

public class OssActivityInfo {
    /**
     * ret and msg are stored as given. No method here reads them to decide validity.
     */
    private int ret;
    private String msg;
    private DataBean data;
    /**
     * The only part the two helper methods below read. When it is null, isValidate returns false
     * and the link is empty.
     */
    private TableBean table;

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

    public TableBean getTable() {
        return table;
    }

    public void setTable(TableBean table) {
        this.table = table;
    }

    //判断接口返回的数据是否有效
    public boolean isValidate() {
        // Milliseconds are divided by 1000 so that they compare with begin_time and end_time in
        // seconds. Both bounds are strict, so the activity is not valid at exactly its start or
        // end second. For example, 1,700,000,000,999 ms becomes 1,700,000,000 s, and if begin_time
        // is 1,700,000,000 the check fails. The clock is read twice, so the two bounds may see
        // values a moment apart. activity_status must be exactly 1.
        return getTable() != null &&
                (System.currentTimeMillis() / 1000) > getTable().getBegin_time()
                && (System.currentTimeMillis() / 1000) < getTable().getEnd_time()
                && getTable().getActivity_status() == 1;      //活动有效
    }

    //获取活动详情链接
    public String getActivityDetailsFullUrl() {
        // TextUtils.isEmpty covers both a null and an empty link, so either case returns "" rather
        // than a partial query.
        if (getTable() == null || TextUtils.isEmpty(getTable().getWeb_page_url())) {
            return "";
        }
        StringBuilder builder = new StringBuilder(getTable().getWeb_page_url());
        // The parameters are added after a literal "?" with no encoding. For a page link "P" the
        // result is "P?token=T&aitoken=A&lang=L&nav=false&id=I&start=B&end=E". When totalToken is
        // null, aitoken is left empty. cloudToken is read without a null check. start and end
        // carry the raw second values.
        builder.append("?token=").append(Oss.get().cloudToken.token)
                .append("&aitoken=").append(Oss.get().totalToken != null ? Oss.get().totalToken.token : "")
                .append("&lang=").append(LanguageUtils.getLanguageForOss())
                .append("&nav=false")
                .append("&id=").append(getTable().getActivity_id())
                .append("&start=").append(getTable().getBegin_time())
                .append("&end=").append(getTable().getEnd_time());
        return builder.toString();
    }

    /**
     * Holds the activity fields as stored. Only activity_status, begin_time, end_time, activity_id
     * and web_page_url are used by the outer class.
     */
    public static class TableBean {
        private int activity_number;
        private int association_service;
        /**
         * Epoch seconds, compared with the current time divided by 1000 in isValidate, and also
         * sent as the end query parameter.
         */
        private long end_time;
        private String language_url;
        /**
         * isValidate counts an activity as live only when this is 1.
         */
        private int activity_status;
        private long create_time;
        private int days;
        private int discount;
        private String activity_name;
        private String activity_id;
        private int quantity_status;
        private int quantity_count;
        /**
         * Epoch seconds, used as the lower bound in isValidate and as the start query parameter.
         */
        private long begin_time;
        private String banner_url;
        private String content;
        /**
         * The base of the details link. A null or empty value makes getActivityDetailsFullUrl
         * return "".
         */
        private String web_page_url;

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public String getActivity_name() {
            return activity_name;
        }

        public void setActivity_name(String activity_name) {
            this.activity_name = activity_name;
        }

        public int getActivity_status() {
            return activity_status;
        }

        public void setActivity_status(int activity_status) {
            this.activity_status = activity_status;
        }

        public long getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(long begin_time) {
            this.begin_time = begin_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public int getAssociation_service() {
            return association_service;
        }

        public void setAssociation_service(int association_service) {
            this.association_service = association_service;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public int getQuantity_status() {
            return quantity_status;
        }

        public void setQuantity_status(int quantity_status) {
            this.quantity_status = quantity_status;
        }

        public int getQuantity_count() {
            return quantity_count;
        }

        public void setQuantity_count(int quantity_count) {
            this.quantity_count = quantity_count;
        }

        public int getActivity_number() {
            return activity_number;
        }

        public void setActivity_number(int activity_number) {
            this.activity_number = activity_number;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public String getLanguage_url() {
            return language_url;
        }

        public void setLanguage_url(String language_url) {
            this.language_url = language_url;
        }

        public String getWeb_page_url() {
            return web_page_url;
        }

        public void setWeb_page_url(String web_page_url) {
            this.web_page_url = web_page_url;
        }
    }

    /**
     * A group of plain string fields with getters and setters. Nothing in this file reads them,
     * and their names match the getter names one for one.
     */
    public static class DataBean {
        private String id;
        private String new_product_yuntai;
        private String new_product_battery;
        private String activity;
        private String activity_details;
        private String activity_name;
        private String activity_time;
        private String cloud_banner_desc;
        private String cloud_banner_discount;
        private String event_details;
        private String new_listing;
        private String no_activity;
        private String opening_button;

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getActivity_details() {
            return activity_details;
        }

        public void setActivity_details(String activity_details) {
            this.activity_details = activity_details;
        }

        public String getActivity_name() {
            return activity_name;
        }

        public void setActivity_name(String activity_name) {
            this.activity_name = activity_name;
        }

        public String getActivity_time() {
            return activity_time;
        }

        public void setActivity_time(String activity_time) {
            this.activity_time = activity_time;
        }

        public String getCloud_banner_desc() {
            return cloud_banner_desc;
        }

        public void setCloud_banner_desc(String cloud_banner_desc) {
            this.cloud_banner_desc = cloud_banner_desc;
        }

        public String getCloud_banner_discount() {
            return cloud_banner_discount;
        }

        public void setCloud_banner_discount(String cloud_banner_discount) {
            this.cloud_banner_discount = cloud_banner_discount;
        }

        public String getEvent_details() {
            return event_details;
        }

        public void setEvent_details(String event_details) {
            this.event_details = event_details;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNew_listing() {
            return new_listing;
        }

        public void setNew_listing(String new_listing) {
            this.new_listing = new_listing;
        }

        public String getNew_product_battery() {
            return new_product_battery;
        }

        public void setNew_product_battery(String new_product_battery) {
            this.new_product_battery = new_product_battery;
        }

        public String getNew_product_yuntai() {
            return new_product_yuntai;
        }

        public void setNew_product_yuntai(String new_product_yuntai) {
            this.new_product_yuntai = new_product_yuntai;
        }

        public String getNo_activity() {
            return no_activity;
        }

        public void setNo_activity(String no_activity) {
            this.no_activity = no_activity;
        }

        public String getOpening_button() {
            return opening_button;
        }

        public void setOpening_button(String opening_button) {
            this.opening_button = opening_button;
        }
    }
}
