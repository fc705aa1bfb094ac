// Stands in for RxMarkdown's com.yydcdut.rxmarkdown.RxMarkdown (library not served): renders a
// markdown text with a configuration and a factory, delivered as an RxJava 1 Observable.
package com.yydcdut.rxmarkdown;

import android.content.Context;

import com.yydcdut.rxmarkdown.factory.TextFactory;

import rx.Observable;

public class RxMarkdown {

    private final String text;
    private RxMDConfiguration configuration;
    private TextFactory factory;

    private RxMarkdown(String text) {
        this.text = text;
    }

    public static RxMarkdown with(String text, Context context) {
        // the context is the configuration's
        return new RxMarkdown(text);
    }

    public RxMarkdown config(RxMDConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public RxMarkdown factory(TextFactory factory) {
        this.factory = factory;
        return this;
    }

    /** Renders when subscribed to (on the subscribing thread) and emits the styled text once. */
    public Observable<CharSequence> intoObservable() {
        final RxMDConfiguration config = configuration;
        final TextFactory textFactory = factory;
        return Observable.fromCallable(() -> textFactory.parse(text, config));
    }
}
