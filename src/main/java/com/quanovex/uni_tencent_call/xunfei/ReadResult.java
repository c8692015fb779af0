package com.quanovex.uni_tencent_call.xunfei;

/**
 * One speech-to-text result: its text, and its type, "0" for a final result and "1" for an
 * interim one that a later result replaces.
 */
public class ReadResult {

    private String content;
    private String type;

    /**
     * From parse, content is never null though it may be empty; type is null when the service gave
     * none.
     */
    public ReadResult(String content, String type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ReadResult{" +
                "content='" + content + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
