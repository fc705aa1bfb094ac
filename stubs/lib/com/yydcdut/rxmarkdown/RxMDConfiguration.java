// Stands in for RxMarkdown's com.yydcdut.rxmarkdown.RxMDConfiguration (library not served): the
// look of the rendered markdown (sizes, colours, links, images).
package com.yydcdut.rxmarkdown;

import android.content.Context;
import android.graphics.Color;

import com.yydcdut.rxmarkdown.callback.OnLinkClickCallback;
import com.yydcdut.rxmarkdown.loader.RxMDImageLoader;

public class RxMDConfiguration {

    private final Context context;
    private final int defaultImageWidth;
    private final int defaultImageHeight;
    private final int blockQuotesColor;
    private final float[] headerRelativeSizes;
    private final int horizontalRulesColor;
    private final int inlineCodeBgColor;
    private final int codeBgColor;
    private final int todoColor;
    private final int todoDoneColor;
    private final int unOrderListColor;
    private final int linkColor;
    private final boolean linkUnderline;
    private final RxMDImageLoader imageLoader;
    private final boolean debug;
    private final OnLinkClickCallback onLinkClickCallback;

    private RxMDConfiguration(Builder b) {
        context = b.context;
        defaultImageWidth = b.defaultImageWidth;
        defaultImageHeight = b.defaultImageHeight;
        blockQuotesColor = b.blockQuotesColor;
        headerRelativeSizes = b.headerRelativeSizes.clone();
        horizontalRulesColor = b.horizontalRulesColor;
        inlineCodeBgColor = b.inlineCodeBgColor;
        codeBgColor = b.codeBgColor;
        todoColor = b.todoColor;
        todoDoneColor = b.todoDoneColor;
        unOrderListColor = b.unOrderListColor;
        linkColor = b.linkColor;
        linkUnderline = b.linkUnderline;
        imageLoader = b.imageLoader;
        debug = b.debug;
        onLinkClickCallback = b.onLinkClickCallback;
    }

    public Context getContext() {
        return context;
    }

    public int getDefaultImageWidth() {
        return defaultImageWidth;
    }

    public int getDefaultImageHeight() {
        return defaultImageHeight;
    }

    public int getBlockQuotesColor() {
        return blockQuotesColor;
    }

    /** The size of a level 1 to 6 header relative to the text size. */
    public float getHeaderRelativeSize(int level) {
        return headerRelativeSizes[level - 1];
    }

    public int getHorizontalRulesColor() {
        return horizontalRulesColor;
    }

    public int getInlineCodeBgColor() {
        return inlineCodeBgColor;
    }

    public int getCodeBgColor() {
        return codeBgColor;
    }

    public int getTodoColor() {
        return todoColor;
    }

    public int getTodoDoneColor() {
        return todoDoneColor;
    }

    public int getUnOrderListColor() {
        return unOrderListColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public boolean isLinkUnderline() {
        return linkUnderline;
    }

    public RxMDImageLoader getRxMDImageLoader() {
        return imageLoader;
    }

    public boolean isDebug() {
        return debug;
    }

    public OnLinkClickCallback getOnLinkClickCallback() {
        return onLinkClickCallback;
    }

    public static class Builder {
        private final Context context;
        private int defaultImageWidth = 100;
        private int defaultImageHeight = 100;
        private int blockQuotesColor = Color.LTGRAY;
        private final float[] headerRelativeSizes = {1.6f, 1.5f, 1.4f, 1.3f, 1.2f, 1.1f};
        private int horizontalRulesColor = Color.LTGRAY;
        private int inlineCodeBgColor = Color.LTGRAY;
        private int codeBgColor = Color.LTGRAY;
        private int todoColor = Color.DKGRAY;
        private int todoDoneColor = Color.DKGRAY;
        private int unOrderListColor = Color.BLACK;
        private int linkColor = Color.BLUE;
        private boolean linkUnderline = true;
        private RxMDImageLoader imageLoader;
        private boolean debug;
        private OnLinkClickCallback onLinkClickCallback;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** The size in pixels that images are drawn at. */
        public Builder setDefaultImageSize(int width, int height) {
            defaultImageWidth = width;
            defaultImageHeight = height;
            return this;
        }

        public Builder setBlockQuotesColor(int color) {
            blockQuotesColor = color;
            return this;
        }

        public Builder setHeader1RelativeSize(float size) {
            headerRelativeSizes[0] = size;
            return this;
        }

        public Builder setHeader2RelativeSize(float size) {
            headerRelativeSizes[1] = size;
            return this;
        }

        public Builder setHeader3RelativeSize(float size) {
            headerRelativeSizes[2] = size;
            return this;
        }

        public Builder setHeader4RelativeSize(float size) {
            headerRelativeSizes[3] = size;
            return this;
        }

        public Builder setHeader5RelativeSize(float size) {
            headerRelativeSizes[4] = size;
            return this;
        }

        public Builder setHeader6RelativeSize(float size) {
            headerRelativeSizes[5] = size;
            return this;
        }

        public Builder setHorizontalRulesColor(int color) {
            horizontalRulesColor = color;
            return this;
        }

        public Builder setInlineCodeBgColor(int color) {
            inlineCodeBgColor = color;
            return this;
        }

        public Builder setCodeBgColor(int color) {
            codeBgColor = color;
            return this;
        }

        public Builder setTodoColor(int color) {
            todoColor = color;
            return this;
        }

        public Builder setTodoDoneColor(int color) {
            todoDoneColor = color;
            return this;
        }

        public Builder setUnOrderListColor(int color) {
            unOrderListColor = color;
            return this;
        }

        public Builder setLinkColor(int color) {
            linkColor = color;
            return this;
        }

        public Builder setLinkUnderline(boolean underline) {
            linkUnderline = underline;
            return this;
        }

        public Builder setRxMDImageLoader(RxMDImageLoader loader) {
            imageLoader = loader;
            return this;
        }

        /** With debug on, each rendering logs how long it took. */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setOnLinkClickCallback(OnLinkClickCallback callback) {
            onLinkClickCallback = callback;
            return this;
        }

        public RxMDConfiguration build() {
            return new RxMDConfiguration(this);
        }
    }
}
