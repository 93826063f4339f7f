/*
 * Holds a token record with an id and a credit quantity, both kept as strings.
 */
package com.valranor.android.core.objects;

public class TokenObj {

    public String id;
    public String credit_qty;

    /**
     * Returns a new token with fixed id and credit values rather than values from any response.
     */
    public static TokenObj createObj() {
        TokenObj token = new TokenObj();
        token.id = "156";
        token.credit_qty = "53";

        return token;
    }
}
