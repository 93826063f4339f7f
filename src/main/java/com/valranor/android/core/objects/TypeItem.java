/*
 * Tags a list row with one of three type constants and carries an untyped argument array for that
 * row's content.
 */
package com.valranor.android.core.objects;

public class TypeItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_VALUE = 2;

    public int type;
    public Object[] args;

    /**
     * The type is not checked against the three constants, and the arguments are stored in the
     * order they are passed.
     */
    public TypeItem(int _type, Object... _args) {
        this.args = _args;
        this.type = _type;
    }

    /**
     * With this constructor args stays null, so readers must check for null before using it.
     */
    public TypeItem(int _type) {
        this.type = _type;
    }
}
