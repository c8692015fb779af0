/*
 * Carries the per-call translation and button-label settings from Plug.openCall to the call
 * activity as the single "transParam" intent extra, which being Serializable allows. Strings
 * default to "", booleans to false and roleType to 0, so a field never set keeps those values. The
 * setters take any value, so openCall can store null in a string field when its JSON key is
 * absent.
 */
package com.quanovex.uni_tencent_call;

import java.io.Serializable;

public class TransParam implements Serializable {

    // 子用户类型
    private int roleType = 0;

    // 是否启动后打开实时语音翻译
    private boolean isAutoOpenTrans = false;

    // 打开的按钮文字-原文
    private String transOnBtnOriginText = "";
    // 打开的按钮文字-目标语言
    private String transOnBtnTargetText = "";
    // 关闭的按钮文字-原文
    private String transOffBtnOriginText = "";
    // 关闭的按钮文字-目标语言
    private String transOffBtnTargetText = "";
    // 挂断按钮文字-原文
    private String hungupBtnOriginText = "";
    // 挂断按钮文字-目标语言
    private String hungupBtnTargetText = "";
    // 摄像头按钮文字-原文
    private String camBtnOriginText = "";
    // 摄像头按钮文字-目标语言
    private String camBtnTargetText = "";

    // 是否具备语音翻译功能
    private boolean hasTransFunction = false;
    // 转语音文本源语种
    private String speechTextLang = "";
    // 转语音文本目标语种
    private String speechTextTargetLang = "";
    // 转语音文本所属领域
    private String speechTextField = "";

    // 实时语种翻译源语种
    private String transOriginLang = "";
    // 实时语种翻译目标语种
    private String transTargetLang = "";

    public int getRoleType() {
        return roleType;
    }

    /**
     * Takes a primitive, so a missing "roleType" key fails in openCall while unboxing, before this
     * runs, and the 0 default stays.
     */
    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public boolean isAutoOpenTrans() {
        return isAutoOpenTrans;
    }

    /**
     * A missing "isAutoOpenTrans" key works the same way: this setter is never reached and the
     * flag stays false.
     */
    public void setAutoOpenTrans(boolean autoOpenTrans) {
        isAutoOpenTrans = autoOpenTrans;
    }

    public String getTransOnBtnOriginText() {
        return transOnBtnOriginText;
    }

    /**
     * Accepts null. A missing JSON key replaces the "" default with null, so readers of any string
     * field here may see null as well as empty text.
     */
    public void setTransOnBtnOriginText(String transOnBtnOriginText) {
        this.transOnBtnOriginText = transOnBtnOriginText;
    }

    public String getTransOnBtnTargetText() {
        return transOnBtnTargetText;
    }

    public void setTransOnBtnTargetText(String transOnBtnTargetText) {
        this.transOnBtnTargetText = transOnBtnTargetText;
    }

    public String getTransOffBtnOriginText() {
        return transOffBtnOriginText;
    }

    public void setTransOffBtnOriginText(String transOffBtnOriginText) {
        this.transOffBtnOriginText = transOffBtnOriginText;
    }

    public String getTransOffBtnTargetText() {
        return transOffBtnTargetText;
    }

    public void setTransOffBtnTargetText(String transOffBtnTargetText) {
        this.transOffBtnTargetText = transOffBtnTargetText;
    }

    public String getHungupBtnOriginText() {
        return hungupBtnOriginText;
    }

    public void setHungupBtnOriginText(String hungupBtnOriginText) {
        this.hungupBtnOriginText = hungupBtnOriginText;
    }

    public String getHungupBtnTargetText() {
        return hungupBtnTargetText;
    }

    public void setHungupBtnTargetText(String hungupBtnTargetText) {
        this.hungupBtnTargetText = hungupBtnTargetText;
    }

    public String getCamBtnOriginText() {
        return camBtnOriginText;
    }

    public void setCamBtnOriginText(String camBtnOriginText) {
        this.camBtnOriginText = camBtnOriginText;
    }

    public String getCamBtnTargetText() {
        return camBtnTargetText;
    }

    public void setCamBtnTargetText(String camBtnTargetText) {
        this.camBtnTargetText = camBtnTargetText;
    }

    public boolean isHasTransFunction() {
        return hasTransFunction;
    }

    /**
     * Filled from "hasTransFunction"; stays false when that key is missing or unreadable.
     */
    public void setHasTransFunction(boolean hasTransFunction) {
        this.hasTransFunction = hasTransFunction;
    }

    public String getTransOriginLang() {
        return transOriginLang;
    }

    /**
     * transOriginLang and transTargetLang are filled from JSON keys of the same names.
     */
    public void setTransOriginLang(String transOriginLang) {
        this.transOriginLang = transOriginLang;
    }

    public String getTransTargetLang() {
        return transTargetLang;
    }

    public void setTransTargetLang(String transTargetLang) {
        this.transTargetLang = transTargetLang;
    }

    public String getSpeechTextLang() {
        return speechTextLang;
    }

    /**
     * Filled from "speechTextLang". The three speechText fields are kept apart from the
     * transOriginLang and transTargetLang pair.
     */
    public void setSpeechTextLang(String speechTextLang) {
        this.speechTextLang = speechTextLang;
    }

    public String getSpeechTextTargetLang() {
        return speechTextTargetLang;
    }

    public void setSpeechTextTargetLang(String speechTextTargetLang) {
        this.speechTextTargetLang = speechTextTargetLang;
    }

    public String getSpeechTextField() {
        return speechTextField;
    }

    /**
     * Filled from the JSON key "transField", whose name differs from this field's.
     */
    public void setSpeechTextField(String speechTextField) {
        this.speechTextField = speechTextField;
    }

    /**
     * Strings are wrapped in single quotes so empty and missing text can be told apart: an unset
     * field prints as '' while one set to null prints as 'null'. Plug prints the whole object to
     * standard output before launching the call.
     */
    @Override
    public String toString() {
        return "TransParam{" +
                "roleType=" + roleType +
                ", isAutoOpenTrans=" + isAutoOpenTrans +
                ", transOnBtnOriginText='" + transOnBtnOriginText + '\'' +
                ", transOnBtnTargetText='" + transOnBtnTargetText + '\'' +
                ", transOffBtnOriginText='" + transOffBtnOriginText + '\'' +
                ", transOffBtnTargetText='" + transOffBtnTargetText + '\'' +
                ", hungupBtnOriginText='" + hungupBtnOriginText + '\'' +
                ", hungupBtnTargetText='" + hungupBtnTargetText + '\'' +
                ", camBtnOriginText='" + camBtnOriginText + '\'' +
                ", camBtnTargetText='" + camBtnTargetText + '\'' +
                ", hasTransFunction=" + hasTransFunction +
                ", speechTextLang='" + speechTextLang + '\'' +
                ", speechTextTargetLang='" + speechTextTargetLang + '\'' +
                ", speechTextField='" + speechTextField + '\'' +
                ", transOriginLang='" + transOriginLang + '\'' +
                ", transTargetLang='" + transTargetLang + '\'' +
                '}';
    }
}
