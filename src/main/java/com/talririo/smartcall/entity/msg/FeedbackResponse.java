/*
 * Gson target of the upload reply, read only through getters.
 */
package com.talririo.smartcall.entity.msg;

/**
 * JSON body of the feedback/log upload reply, e.g. {"ret":0,"act":"feedback_photo_rsp"}.
 */
public class FeedbackResponse {
    /**
     * Gson fills these private fields by reflection.
     */
    private int ret;
    private String act;

    public int getRet() {
        return ret;
    }

    public String getAct() {
        return act;
    }

    @Override
    public String toString() {
        // Used to log the reply's ret and act.
        return "FeedbackResponse{ret=" + ret + ", act='" + act + "'}";
    }
}
