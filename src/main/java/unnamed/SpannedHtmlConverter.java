package unnamed;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.onegravity.rteditor.spans.IntendationSpan;

import java.util.List;

/**
 * Writes the compose editor's text as HTML with its formatting: bullets (a list), indentation (a
 * left margin) and quotes for each paragraph; bold, italic, underline, fonts, sizes, colours and
 * links within it.
 */
public class SpannedHtmlConverter {

    public static String toHtml(Spanned text) {
        StringBuilder out = new StringBuilder();
        List<Paragraph> paragraphs = Paragraph.split(text);
        boolean inList = false;
        int quotes = 0;
        for (Paragraph paragraph : paragraphs) {
            int start = paragraph.getStart();
            int end = paragraph.isLast() ? paragraph.getEnd() : paragraph.getEnd() - 1;
            // A text ending with a line break has nothing after it.
            if (paragraph.isLast() && start == end && !paragraph.isFirst()) {
                break;
            }
            boolean bullet = covering(text, start, end, BulletSpan.class) > 0
                    || covering(text, start, end, android.text.style.BulletSpan.class) > 0;
            int depth = covering(text, start, end, QuoteSpan.class);
            if (inList && (!bullet || depth != quotes)) {
                out.append("</ul>");
                inList = false;
            }
            for (; quotes < depth; quotes++) {
                out.append("<blockquote>");
            }
            for (; quotes > depth; quotes--) {
                out.append("</blockquote>");
            }
            if (bullet && !inList) {
                out.append("<ul>");
                inList = true;
            }
            int indentation = 0;
            for (IntendationSpan span : text.getSpans(start, end, IntendationSpan.class)) {
                if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                    indentation += span.getValue();
                }
            }
            String tag = bullet ? "li" : "div";
            out.append('<').append(tag);
            if (indentation > 0) {
                out.append(" style=\"margin-left:").append(Math.round(indentation / density())).append("px;\"");
            }
            out.append('>');
            if (start == end) {
                out.append("<br>");
            }
            withinParagraph(out, text, start, end);
            out.append("</").append(tag).append('>');
        }
        if (inList) {
            out.append("</ul>");
        }
        for (; quotes > 0; quotes--) {
            out.append("</blockquote>");
        }
        return out.toString();
    }

    /** How many spans of the kind cover the whole paragraph. */
    public static int covering(Spanned text, int start, int end, Class<?> kind) {
        int count = 0;
        for (Object span : text.getSpans(start, end, kind)) {
            if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                count++;
            }
        }
        return count;
    }

    public static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static void withinParagraph(StringBuilder out, Spanned text, int start, int end) {
        for (int i = start; i < end; ) {
            int next = text.nextSpanTransition(i, end, CharacterStyle.class);
            CharacterStyle[] styles = text.getSpans(i, next, CharacterStyle.class);
            boolean image = false;
            for (CharacterStyle style : styles) {
                out.append(open(style));
                if (style instanceof ImageSpan) {
                    out.append("<img src=\"").append(TextUtils.htmlEncode(String.valueOf(((ImageSpan) style).getSource()))).append("\">");
                    image = true;
                }
            }
            if (!image) {
                encode(out, text, i, next);
            }
            for (int j = styles.length - 1; j >= 0; j--) {
                out.append(close(styles[j]));
            }
            i = next;
        }
    }

    public static String open(CharacterStyle style) {
        if (style instanceof StyleSpan) {
            int kind = ((StyleSpan) style).getStyle();
            return ((kind & Typeface.BOLD) != 0 ? "<b>" : "") + ((kind & Typeface.ITALIC) != 0 ? "<i>" : "");
        } else if (style instanceof URLSpan) {
            return "<a href=\"" + TextUtils.htmlEncode(((URLSpan) style).getURL()) + "\">";
        } else if (style instanceof UnderlineSpan) {
            return "<u>";
        } else if (style instanceof StrikethroughSpan) {
            return "<span style=\"text-decoration:line-through;\">";
        } else if (style instanceof SuperscriptSpan) {
            return "<sup>";
        } else if (style instanceof SubscriptSpan) {
            return "<sub>";
        } else if (style instanceof TypefaceSpan) {
            String family = ((TypefaceSpan) style).getFamily();
            return family == null ? "<span>" : "<span style=\"font-family:" + TextUtils.htmlEncode(family) + ";\">";
        } else if (style instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan size = (AbsoluteSizeSpan) style;
            return "<span style=\"font-size:" + Math.round(size.getDip() ? size.getSize() : size.getSize() / density()) + "px;\">";
        } else if (style instanceof RelativeSizeSpan) {
            return "<span style=\"font-size:" + ((RelativeSizeSpan) style).getSizeChange() + "em;\">";
        } else if (style instanceof ForegroundColorSpan) {
            return String.format("<span style=\"color:#%06X;\">", 0xFFFFFF & ((ForegroundColorSpan) style).getForegroundColor());
        } else if (style instanceof BackgroundColorSpan) {
            return String.format("<span style=\"background-color:#%06X;\">", 0xFFFFFF & ((BackgroundColorSpan) style).getBackgroundColor());
        }
        return "";
    }

    public static String close(CharacterStyle style) {
        if (style instanceof StyleSpan) {
            int kind = ((StyleSpan) style).getStyle();
            return ((kind & Typeface.ITALIC) != 0 ? "</i>" : "") + ((kind & Typeface.BOLD) != 0 ? "</b>" : "");
        } else if (style instanceof URLSpan) {
            return "</a>";
        } else if (style instanceof UnderlineSpan) {
            return "</u>";
        } else if (style instanceof SuperscriptSpan) {
            return "</sup>";
        } else if (style instanceof SubscriptSpan) {
            return "</sub>";
        } else if (style instanceof StrikethroughSpan || style instanceof TypefaceSpan || style instanceof AbsoluteSizeSpan
                || style instanceof RelativeSizeSpan || style instanceof ForegroundColorSpan || style instanceof BackgroundColorSpan) {
            return "</span>";
        }
        return "";
    }

    /** The characters as HTML text: markup characters escaped, runs of spaces kept, others as numbers. */
    public static void encode(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == ' ' && i + 1 < end && text.charAt(i + 1) == ' ') {
                out.append("&nbsp;");
            } else if (Character.isHighSurrogate(c) && i + 1 < end) {
                out.append("&#").append(Character.toCodePoint(c, text.charAt(++i))).append(';');
            } else if (c > 0x7E || c < ' ') {
                out.append("&#").append((int) c).append(';');
            } else {
                out.append(c);
            }
        }
    }
}
