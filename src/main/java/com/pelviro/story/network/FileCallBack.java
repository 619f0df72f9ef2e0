/*
 * Base for okhttp download callbacks. Subclasses still supply onResponse and onFailure, and call
 * parseNetworkResponse with the response to write its body to dir/name. The directory is created
 * when missing, and an existing file of that name is overwritten. Read and write errors are thrown
 * as IOException.
 */
package com.pelviro.story.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Callback;
import okhttp3.Response;

/**
 * Download callback: parseNetworkResponse saves the body as dir/name.
 */
public abstract class FileCallBack implements Callback {

    private final String dir;
    private final String name;

    public FileCallBack(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public File parseNetworkResponse(Response response) throws IOException {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        byte[] buf = new byte[8192];
        int len;
        // Copies in 8 KB chunks, so the body is never held whole in memory. Both streams close
        // even when a write fails.
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        return file;
    }
}
