package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An emoji page's list: the recent page shows every emoji it is given, also those after an emoji
 * that takes a skin tone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiPageFragmentTest {

    @Test
    public void theRecentPageKeepsTheEmojiAfterATonedOne() {
        EmojiPageFragment page = EmojiPageFragment.newInstance(new String[]{"👍", "😀", "😃"}, 1080, true);
        page.onCreate(null);
        assertEquals(Arrays.asList("👍", "😀", "😃"), page.emojis);
    }
}
