// Stand-in for OkGo 3 (com.lzy.okgo, not served): a small replacement over OkHttp with only the members this app calls.
package com.lzy.okgo.request.base;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A request with a body: either the body given with upRequestBody, or the params as a form
 * (x-www-form-urlencoded), or multipart/form-data when files are added or isMultipart(true) is set.
 */
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    protected transient RequestBody requestBody;
    protected boolean isMultipart;
    protected final LinkedHashMap<String, List<FilePart>> fileParams = new LinkedHashMap<>();

    protected static class FilePart {
        final File file;
        final String fileName;
        final MediaType contentType;

        FilePart(File file, String fileName, MediaType contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    public BodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    /** Sends exactly this body; the params are then not sent. */
    @SuppressWarnings("unchecked")
    public R upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    public R params(String key, File file) {
        return params(key, file, file.getName());
    }

    public R params(String key, File file, String fileName) {
        return params(key, file, fileName, guessMimeType(fileName));
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file, String fileName, MediaType contentType) {
        if (key != null && file != null) {
            List<FilePart> files = fileParams.get(key);
            if (files == null) {
                files = new ArrayList<>();
                fileParams.put(key, files);
            }
            files.add(new FilePart(file, fileName != null ? fileName : file.getName(), contentType));
        }
        return (R) this;
    }

    private static MediaType guessMimeType(String fileName) {
        String type = fileName == null ? null : java.net.URLConnection.guessContentTypeFromName(fileName.replace("#", ""));
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    protected RequestBody generateRequestBody() {
        // Only a body set with upRequestBody takes precedence over the params here; OkGo's own
        // BodyRequest can also send a string, JSON, bytes or a file given with its upString,
        // upJson, upBytes and upFile methods, which this stub does not have.
        if (requestBody != null) return requestBody;
        if (fileParams.isEmpty() && !isMultipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String v : e.getValue()) form.add(e.getKey(), v);
            }
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
            for (String v : e.getValue()) multi.addFormDataPart(e.getKey(), v);
        }
        for (Map.Entry<String, List<FilePart>> e : fileParams.entrySet()) {
            for (FilePart f : e.getValue()) {
                multi.addFormDataPart(e.getKey(), f.fileName, RequestBody.create(f.contentType, f.file));
            }
        }
        return multi.build();
    }
}
