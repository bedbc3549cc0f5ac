// Stands in for xUtils 2 (com.lidroid.xutils): form fields and files of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** {name, value} pairs in the order added (read by HttpUtils). */
    public final List<String[]> fields = new ArrayList<String[]>();
    /** {name, File, mime type} in the order added; any file makes the body multipart. */
    public final List<Object[]> files = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, "application/octet-stream");
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        files.add(new Object[] {name, file, mimeType});
    }
}
