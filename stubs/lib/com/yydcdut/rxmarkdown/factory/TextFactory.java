// Stands in for RxMarkdown's com.yydcdut.rxmarkdown.factory.TextFactory (library not served): turns
// markdown into Android spans for a TextView. Line by line, so the text keeps its lines and
// indentation: ``` code blocks, # headers, > quotes, - [ ] / - [x] todos, - * + bullets, 1. lists,
// --- rules; within a line (parsed by commonmark) `code`, *italic*, **bold**, [links](url),
// <autolinks> and ![images](url).
package com.yydcdut.rxmarkdown.factory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.callback.OnLinkClickCallback;
import com.yydcdut.rxmarkdown.loader.RxMDImageLoader;

import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.Image;
import org.commonmark.node.Link;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFactory {

    private static final Pattern HEADER = Pattern.compile("^ {0,3}(#{1,6})(?:[ \\t]+(.*?))??(?:[ \\t]+#+)?[ \\t]*$");
    private static final Pattern RULE = Pattern.compile("^ {0,3}([-*_])(?:[ \\t]*\\1){2,}[ \\t]*$");
    private static final Pattern QUOTE = Pattern.compile("^ {0,3}>[ ]?(.*)$");
    private static final Pattern TODO = Pattern.compile("^(\\s*)[-*+][ \\t]+\\[([ xX])\\][ \\t]+(.*)$");
    private static final Pattern BULLET = Pattern.compile("^(\\s*)[-*+][ \\t]+(.*)$");
    private static final Pattern ORDERED = Pattern.compile("^(\\s*)(\\d{1,9})([.)])[ \\t]+(.*)$");
    private static final Pattern FENCE = Pattern.compile("^ {0,3}```.*$");

    private static final int INDENT_PX = 40;
    private static final int BULLET_GAP_PX = 20;

    private final Parser parser = Parser.builder().build();

    private TextFactory() {
    }

    public static TextFactory create() {
        return new TextFactory();
    }

    public CharSequence parse(CharSequence text, RxMDConfiguration config) {
        long start = SystemClock.uptimeMillis();
        SpannableStringBuilder out = new SpannableStringBuilder();
        String[] lines = text.toString().replace("\r\n", "\n").split("\n", -1);
        boolean inFence = false;
        boolean first = true;
        for (String line : lines) {
            if (FENCE.matcher(line).matches()) {
                inFence = !inFence;
                continue;
            }
            if (!first) {
                out.append('\n');
            }
            first = false;
            int lineStart = out.length();
            if (inFence) {
                out.append(line);
                setSpan(out, new BackgroundColorSpan(config.getCodeBgColor()), lineStart);
                setSpan(out, new TypefaceSpan("monospace"), lineStart);
            } else {
                renderLine(out, line, config);
            }
        }
        if (config.isDebug()) {
            Log.d("RxMarkdown", "rendered " + lines.length + " lines in " + (SystemClock.uptimeMillis() - start) + " ms");
        }
        return out;
    }

    private void renderLine(SpannableStringBuilder out, String line, RxMDConfiguration config) {
        int start = out.length();
        Matcher m;
        if ((m = HEADER.matcher(line)).matches()) {
            int level = m.group(1).length();
            inline(out, m.group(2) == null ? "" : m.group(2), config);
            setSpan(out, new RelativeSizeSpan(config.getHeaderRelativeSize(level)), start);
            setSpan(out, new StyleSpan(Typeface.BOLD), start);
        } else if (RULE.matcher(line).matches()) {
            out.append(' ');
            setSpan(out, new RuleSpan(config.getHorizontalRulesColor()), start);
        } else if ((m = QUOTE.matcher(line)).matches()) {
            renderLine(out, m.group(1), config);
            setSpan(out, new QuoteSpan(config.getBlockQuotesColor()), start);
        } else if ((m = TODO.matcher(line)).matches()) {
            boolean done = !" ".equals(m.group(2));
            out.append(done ? "\u2611 " : "\u2610 ");
            inline(out, m.group(3), config);
            setSpan(out, new ForegroundColorSpan(done ? config.getTodoDoneColor() : config.getTodoColor()), start);
            if (done) {
                setSpan(out, new StrikethroughSpan(), start + 2);
            }
            indent(out, m.group(1), start);
        } else if ((m = BULLET.matcher(line)).matches()) {
            inline(out, m.group(2), config);
            if (out.length() == start) {
                out.append(' ');
            }
            setSpan(out, new BulletSpan(BULLET_GAP_PX, config.getUnOrderListColor()), start);
            indent(out, m.group(1), start);
        } else if ((m = ORDERED.matcher(line)).matches()) {
            out.append(m.group(2)).append(m.group(3)).append(' ');
            inline(out, m.group(4), config);
            indent(out, m.group(1), start);
        } else {
            int content = 0;
            while (content < line.length() && Character.isWhitespace(line.charAt(content))) {
                content++;
            }
            out.append(line, 0, content);
            inline(out, line.substring(content), config);
        }
    }

    /** Nested list items: one step of margin for each two leading spaces (a tab counts four). */
    private static void indent(SpannableStringBuilder out, String leading, int start) {
        int columns = 0;
        for (int i = 0; i < leading.length(); i++) {
            columns += leading.charAt(i) == '\t' ? 4 : 1;
        }
        int level = columns / 2;
        if (level > 0) {
            setSpan(out, new LeadingMarginSpan.Standard(level * INDENT_PX), start);
        }
    }

    /** The inline markdown of one line; anything commonmark does not read as a paragraph stays as written. */
    private void inline(SpannableStringBuilder out, String text, RxMDConfiguration config) {
        if (text.isEmpty()) {
            return;
        }
        Node document = parser.parse(text);
        Node block = document.getFirstChild();
        if (!(block instanceof Paragraph) || block.getNext() != null) {
            out.append(text);
            return;
        }
        children(out, block, config);
    }

    private void children(SpannableStringBuilder out, Node parent, RxMDConfiguration config) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
            node(out, node, config);
        }
    }

    private void node(SpannableStringBuilder out, Node node, RxMDConfiguration config) {
        int start = out.length();
        if (node instanceof Text) {
            out.append(((Text) node).getLiteral());
        } else if (node instanceof Code) {
            out.append(((Code) node).getLiteral());
            setSpan(out, new BackgroundColorSpan(config.getInlineCodeBgColor()), start);
            setSpan(out, new TypefaceSpan("monospace"), start);
        } else if (node instanceof Emphasis) {
            children(out, node, config);
            setSpan(out, new StyleSpan(Typeface.ITALIC), start);
        } else if (node instanceof StrongEmphasis) {
            children(out, node, config);
            setSpan(out, new StyleSpan(Typeface.BOLD), start);
        } else if (node instanceof Link) {
            String url = ((Link) node).getDestination();
            children(out, node, config);
            if (out.length() == start) {
                out.append(url);
            }
            setSpan(out, new LinkSpan(url, config), start);
        } else if (node instanceof Image) {
            image(out, (Image) node, config);
        } else if (node instanceof HtmlInline) {
            out.append(((HtmlInline) node).getLiteral());
        } else if (node instanceof SoftLineBreak || node instanceof HardLineBreak) {
            out.append(' ');
        } else {
            children(out, node, config);
        }
    }

    /** The image scaled to the default image size, or its alt text when it can't be had. */
    private void image(SpannableStringBuilder out, Image image, RxMDConfiguration config) {
        int start = out.length();
        children(out, image, config);
        RxMDImageLoader loader = config.getRxMDImageLoader();
        if (loader == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            byte[] bytes = loader.loadSync(image.getDestination());
            bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.w("RxMarkdown", "image " + image.getDestination() + ": " + e);
        }
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, config.getDefaultImageWidth()), Math.max(1, config.getDefaultImageHeight()), true);
        out.delete(start, out.length());
        out.append('\uFFFC');
        setSpan(out, new ImageSpan(config.getContext(), scaled), start);
    }

    private static void setSpan(SpannableStringBuilder out, Object span, int start) {
        if (out.length() > start) {
            out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** A link in the configured colour; a click goes to the callback, or opens the address without one. */
    private static final class LinkSpan extends URLSpan {
        private final int color;
        private final boolean underline;
        private final OnLinkClickCallback callback;

        LinkSpan(String url, RxMDConfiguration config) {
            super(url);
            color = config.getLinkColor();
            underline = config.isLinkUnderline();
            callback = config.getOnLinkClickCallback();
        }

        @Override
        public void onClick(View widget) {
            if (callback != null) {
                callback.onLinkClicked(widget, getURL());
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                widget.getContext().startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
            paint.setUnderlineText(underline);
        }
    }

    /** A horizontal line across the width of its (otherwise blank) line. */
    private static final class RuleSpan implements LineBackgroundSpan {
        private final int color;

        RuleSpan(int color) {
            this.color = color;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                                   CharSequence text, int start, int end, int lineNumber) {
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            float middle = (top + bottom) / 2f;
            canvas.drawRect(left, middle - 1, right, middle + 1, paint);
            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
        }
    }
}
