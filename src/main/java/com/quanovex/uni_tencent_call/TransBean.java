package com.quanovex.uni_tencent_call;

/**
 * One line of the translation panel: who said it, the text, whether it is this side's own speech,
 * and for own speech the result type ("0" final, "1" interim).
 */
public class TransBean {

    /**
     * Every field starts null or false until its setter runs; type is only meaningful when self is
     * true.
     */
    private String name;
    private String content;
    private boolean self;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * For logging; null fields print as 'null'.
     */
    @Override
    public String toString() {
        return "TransBean{" +
                "name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", self=" + self +
                ", type='" + type + '\'' +
                '}';
    }
}
