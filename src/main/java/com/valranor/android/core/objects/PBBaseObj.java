/*
 * Base of the response models. isSuccessful is true only when status_code is exactly 0000, and
 * false when status_code is null.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

/**
 * Define each PBBaseObj object,
 */
public class PBBaseObj implements Serializable {

    public String status_code;
    public String message;
    public String error_message;

    public boolean isSuccessful() {
        return "0000".equals(status_code);
    }
}
