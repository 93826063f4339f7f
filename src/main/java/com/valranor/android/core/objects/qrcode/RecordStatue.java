/*
 * Lists three transaction record states, each carrying a Chinese display label that getValue
 * returns.
 */
package com.valranor.android.core.objects.qrcode;

public enum RecordStatue {
    /**
     * The constant names are lowercase and read like the status words in the response, while the
     * label is only for display.
     */
    in_process("处理中"), completed("已完成"), pending("待处理");

    private String value;

    RecordStatue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
