/* Replacement for the platform's common library: a call's outcome; toString is all its fields as JSON. */
package com.dorbebex.common.entity;

import com.dorbebex.common.parser.IJsonParse;
import com.dorbebex.common.parser.JsonParser;

public class Result implements IJsonParse {
    private boolean success;
    private String code;
    private String message;

    public boolean success() {
        return success;
    }

    public void success(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return JsonParser.toJson(this).toString();
    }
}
