package com.dortera.transo.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What one upload sends: the file as form field FileKey, plus the text fields in Params, posted
 * to Url.
 */
public class UploadParam {
    public String Url;
    public String FileKey;
    public File File;
    public String ContentType;
    public final List<MultipartParam> Params = new ArrayList<MultipartParam>();

    public UploadParam(String url, String fileKey, File file, String contentType) {
        Url = url;
        FileKey = fileKey;
        File = file;
        ContentType = contentType;
    }
}
