/*
 * Turns text with inline link markers into a TextView's content, where each marker becomes its
 * display text, styled bold and clickable as the Builder sets. setText resets state and starts
 * replaceLinksWithText. That method finds the first regex match, records the text's position and
 * target as a HyperlinkObject, replaces the match with that text and recurses on the result. When
 * no match is left, the private setText applies spans over the recorded ranges, or the raw text is
 * shown if nothing was replaced.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HyperlinkHandler {

    private ArrayList<HyperlinkObject> links;
    private TextView parent;
    private String rawText;
    private String finalText;
    private Builder builder;

    private HyperlinkHandler(Builder builder) {
        this.builder = builder;
        links = new ArrayList<>();

    }

    public void setText(String rawText, TextView parent) {
        this.rawText = rawText;
        this.parent = parent;
        // Cleared so that a text without links isn't styled with a previous call's result.
        this.finalText = null;
        if (links != null) {
            links.clear();
        }
        replaceLinksWithText(this.rawText);
    }

    private void replaceLinksWithText(String rawText) {
        String linkPattern = builder.getPattern();
        // Group 1 of the match must contain the split character, otherwise split[1] below throws.
        Pattern pattern = Pattern.compile(linkPattern);
        Matcher matcher = pattern.matcher(rawText);
        if (matcher.find()) {
            int startIndex = matcher.start();
            String group = matcher.group(1);
            // String.split reads the split character as a regex. Example: group 1 "[abcSEPdef]",
            // with SEP matching the split character, splits into "[abc" and "def]"; removing the
            // brackets leaves text abc and link def.
            String[] split = group.split(builder.getSplitCharacter());
            String text = split[0].replace("[", "");
            String link = split[1].replace("]", "");

            // create hyperlink object (store position)
            HyperlinkObject hyperlinkObject = new HyperlinkObject(text, startIndex, text.length(), link);
            links.add(hyperlinkObject);

            // replace every hyperlink-textString with text
            finalText = matcher.replaceFirst(Matcher.quoteReplacement(text));
            replaceLinksWithText(finalText);
        } else {
            // done with replacing -> set final text
            if (finalText != null && !TextUtils.isEmpty(finalText)) {
                // general link styling
                setText(finalText);
            } else {
                parent.setText(this.rawText);
            }
        }
    }

    private void setText(String finalText) {
        // general link styling
        Spannable spannable = new SpannableString(finalText);
        for (HyperlinkObject object : links) {
            if (builder.isBold()) {
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), object.getStartIndex(), object.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (builder.isClickable()) {
                spannable.setSpan(getDefaultClickableSpan(object.getUrl()), object.getStartIndex(), object.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod the ClickableSpans would get no taps.
        parent.setMovementMethod(LinkMovementMethod.getInstance());
        parent.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private ClickableSpan getDefaultClickableSpan(final String link) {
        return new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Opens the recorded link with an ACTION_VIEW intent from the builder's context,
                // before running any extra listener.
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(link));
                builder.getContext().startActivity(webIntent);

                if (builder.getClickListener() != null) {
                    builder.getClickListener().onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // colorRes holds a resolved color value, not a resource id, since the group view
                // passes getColor's result.
                ds.setColor(builder.getColorRes());
                ds.setUnderlineText(false);
            }

        };
    }

    /**
     * The handler keeps a reference to this builder and reads its settings on every call, so
     * changes made after build still take effect.
     */
    public static class Builder {

        private Context context;
        private String pattern;
        private String splitCharacter;
        private boolean isBold;
        private int colorRes;
        private ClickableSpan clickListener;
        private boolean isClickable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRegexPattern(String pattern) {
            this.pattern = pattern;
            return this;
        }

        public Builder setSpecialCharacterToSplitRegex(String splitChar) {
            this.splitCharacter = splitChar;
            return this;
        }

        public Builder isBold(boolean isBold) {
            this.isBold = isBold;
            return this;
        }

        public Builder setColor(int color) {
            this.colorRes = color;
            return this;
        }

        public Builder setClickable(boolean isClickable) {
            this.isClickable = isClickable;
            return this;
        }

        public Builder setClickListener(ClickableSpan clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public HyperlinkHandler build() {
            return new HyperlinkHandler(this);
        }

        public Context getContext() {
            return context;
        }

        public String getPattern() {
            return pattern;
        }

        public String getSplitCharacter() {
            return splitCharacter;
        }

        public boolean isBold() {
            return isBold;
        }

        public int getColorRes() {
            return colorRes;
        }

        public ClickableSpan getClickListener() {
            return clickListener;
        }

        public boolean isClickable() {
            return isClickable;
        }
    }
}
