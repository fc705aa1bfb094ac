// Stands in for RxMarkdown's com.yydcdut.rxmarkdown.loader.DefaultLoader (library not served): reads
// an image from an http(s) address, from the app's assets (assets://path) or from a file.
package com.yydcdut.rxmarkdown.loader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DefaultLoader implements RxMDImageLoader {

    private static final String ASSETS = "assets://";
    private static final String FILE = "file://";

    private final Context context;

    public DefaultLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public byte[] loadSync(String url) throws IOException {
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            in = new URL(url).openStream();
        } else if (url.startsWith(ASSETS)) {
            in = context.getAssets().open(url.substring(ASSETS.length()));
        } else if (url.startsWith(FILE)) {
            in = new FileInputStream(url.substring(FILE.length()));
        } else {
            in = new FileInputStream(url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
