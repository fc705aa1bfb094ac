// Stands in for RxMarkdown's com.yydcdut.rxmarkdown.loader.RxMDImageLoader (library not served).
package com.yydcdut.rxmarkdown.loader;

import java.io.IOException;

/** Fetches the bytes of an image that the markdown names; called off the main thread. */
public interface RxMDImageLoader {
    byte[] loadSync(String url) throws IOException;
}
