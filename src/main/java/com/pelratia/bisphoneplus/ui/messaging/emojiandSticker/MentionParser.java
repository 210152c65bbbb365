/*
 * Turns @handles in a message into tappable links and sets the result, with emojis spanned, on a
 * TextView. applyMentions finds handles with the regex from buildMentionPattern and records their
 * offsets as Mention objects. It then wraps each one in a ClickableSpan, which posts the handle
 * without its @ to the default EventBus as a StringHolder. getInstance hands out one shared
 * instance.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.StringHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.util.ClickableMovementMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MentionParser {

    private static MentionParser instance;

    public static MentionParser getInstance() {
        if (instance == null)
            instance = new MentionParser();
        return instance;
    }

    public final class Mention {

        int start;
        int end;
        String text;

        Mention(int start, int end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /**
     * Clickable spans are added only when isMFE is true; otherwise the text is still emoji-spanned
     * and set on a TextView, with mentions left as plain text.
     */
    public void applyMentions(String txt, final View view, boolean isMFE) {
        if (txt == null)
            return;

        List<Mention> mentionList = new ArrayList<>();

        String pattern;
        if ((pattern = buildMentionPattern()) != null) {
            Matcher m = Pattern.compile(pattern).matcher(txt);
            while (m.find()) {
                // The lookbehind is zero-width, so start is the index of the @ itself and end is
                // just past the last handle character.
                int end = m.end();
                int start = m.start();

                if (m.group().startsWith(" @")) start++;

                if (end < txt.length()) {
                    if (txt.charAt(end - 1) == ' ' || txt.charAt(end - 1) == '\n') end--;
                }

                if (m.group().startsWith("\n@")) start++;

                mentionList.add(new Mention(start, end, m.group().trim()));
            }
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(txt);

        // Walking from the last mention backward keeps earlier offsets valid, because a space
        // inserted at a mention's end shifts only the text after it. For the same reason, checks
        // against the unmodified txt still match spannable.
        for (int i = mentionList.size() - 1; i >= 0; i--) {

            final Mention mention = mentionList.get(i);

            if (mention.text.trim().startsWith("@") && isMFE) {

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        String userName = mention.text.trim();
                        if (userName.length() > 1) {
                            userName = userName.substring(1);
                        } else {
                            return;
                        }

                        if (ChatRowHolder.selectedMessages != null && ChatRowHolder.selectedMessages.size() > 0) {
                            return;
                        }

                        view.setOnClickListener(null);

                        org.greenrobot.eventbus.EventBus.getDefault().post(new StringHolder(userName));
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        // ClickableSpan's default drawing colors the text with linkColor, so
                        // setting it before the super call makes the link cyan.
                        textPaint.linkColor = ContextCompat.getColor(Main.appContext, R.color.cyan_500);
                        super.updateDrawState(textPaint);
                    }
                };

                // A mention at the very end of the text or right before a newline gets a space
                // after it. For "hi @bob" (length 7, mention 3 to 7) a space is appended, and the
                // span still covers 3 to 7.
                if (txt.length() == mention.end || txt.charAt(mention.end) == '\n') {
                    spannable.insert(mention.end, " ");
                }

                spannable.setSpan(clickableSpan, mention.start, mention.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Paint.FontMetricsInt metrics = textView.getPaint().getFontMetricsInt();
            textView.setText(EmojiSpanner.spanEmojis(spannable, metrics));
            if (isMFE) {
                textView.setMovementMethod(ClickableMovementMethod.getInstance());
                view.setClickable(false);
                view.setLongClickable(false);
            }
        }
    }

    private static String buildMentionPattern() {

        StringBuilder pattern = new StringBuilder();
        pattern.append("(?<=^|\\s)");  // Start of string or Whitespace (capture ignored)
        pattern.append("@");           // @
        pattern.append("[a-zA-Z0-9._]+");
        pattern.append("|");

        String patternStr = pattern.toString();

        if (patternStr.length() < 2)
            return null;

        // Cuts off the trailing bar appended above, leaving (?<=^|\s)@[a-zA-Z0-9._]+: an @
        // followed by letters, digits, dots or underscores, at the text start or after whitespace.
        return patternStr.substring(0, patternStr.length() - 1);
    }
}
