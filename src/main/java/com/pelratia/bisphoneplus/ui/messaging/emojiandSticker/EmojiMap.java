/*
 * Builds the keyboard pages once, during static initialisation, through page(), which also fills
 * stickerPacks as a side effect. TONES and stickerPacks are declared above pages, so both exist
 * before the pages' initialiser calls page(); with pages moved above them, page() would fail. A
 * page with an empty toned array is its emoji list copied unchanged.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The emoji keyboard's pages. An emoji that takes a skin tone is followed on its page by its five
 * toned forms, and stickerPacks maps it to them, so a page shows it once.
 */
public final class EmojiMap {

    private static final String[] TONES = {"\uD83C\uDFFB", "\uD83C\uDFFC", "\uD83C\uDFFD", "\uD83C\uDFFE", "\uD83C\uDFFF"};

    /**
     * Filled only by page(); each toned base emoji maps to its five forms in the order of TONES.
     */
    public static final HashMap<String, String[]> stickerPacks = new HashMap<>();

    public static final String[][] pages = {
            page(new String[]{"😀", "😃", "😄", "😁", "😆", "😅", "😂", "🤣", "😊", "😇", "🙂", "🙃", "😉", "😌",
                    "😍", "😘", "😗", "😙", "😚", "😋", "😛", "😝", "😜", "🤓", "😎", "😏", "😒", "😞", "😔", "😟",
                    "😕", "🙁", "😣", "😖", "😫", "😩", "😢", "😭", "😤", "😠", "😡", "😳", "😱", "😨", "😰", "😥",
                    "😓", "🤗", "🤔", "😶", "😐", "😑", "😬", "🙄", "😯", "😦", "😧", "😮", "😲", "😴", "😪", "😵",
                    "🤐", "😷", "🤒", "🤕", "😈", "👻", "💀", "👽", "🤖", "💩"}, new String[0]),
            page(new String[]{"👍", "👎", "👌", "✌", "🤞", "🤘", "👈", "👉", "👆", "👇", "✋", "🖐", "👋", "👏",
                    "🙌", "🙏", "💪", "👶", "👦", "👧", "👨", "👩", "👴", "👵", "❤", "💔", "💕", "💖", "💯", "💤"},
                    new String[]{"👍", "👎", "👌", "✌", "🤞", "🤘", "👈", "👉", "👆", "👇", "✋", "🖐", "👋", "👏",
                            "🙌", "🙏", "💪", "👶", "👦", "👧", "👨", "👩", "👴", "👵"}),
            page(new String[]{"🐶", "🐱", "🐭", "🐰", "🦊", "🐻", "🐼", "🐨", "🐯", "🦁", "🐮", "🐷", "🐸", "🐵",
                    "🐔", "🐧", "🐦", "🦋", "🐢", "🐍", "🐟", "🐬", "🐳", "🌵", "🌲", "🌳", "🌴", "🌱", "🍀", "🌹",
                    "🌷", "🌸", "🌼", "🌻", "🌞", "🌙", "⭐", "🌈", "☁", "⚡", "🔥", "❄", "💧", "🌊"}, new String[0]),
            page(new String[]{"🍏", "🍎", "🍐", "🍊", "🍋", "🍌", "🍉", "🍇", "🍓", "🍒", "🍑", "🍍", "🥝", "🍅",
                    "🥕", "🌽", "🍞", "🧀", "🍗", "🍔", "🍟", "🍕", "🌭", "🍿", "🍩", "🍪", "🎂", "🍰", "🍫", "🍬",
                    "☕", "🍵", "🥛", "🍺"}, new String[0]),
            page(new String[]{"⚽", "🏀", "🏈", "⚾", "🎾", "🏐", "🎱", "🏓", "🎯", "🎮", "🎲", "🎸", "🎹", "🎧",
                    "🚗", "🚕", "🚌", "🚲", "✈", "🚀", "🏠", "🏫", "⌚", "📱", "💻", "📷", "💡", "📚", "✏", "📌",
                    "🔑", "🔒", "🎁", "🎈", "🎉"}, new String[0])
    };

    /**
     * Lists the emoji of one page in order, putting the five toned forms after each emoji of
     * toned.
     */
    private static String[] page(String[] emojis, String[] toned) {
        // Example: the hand page lists 30 emoji, 24 of them toned, so it becomes 30 + 24 × 5 = 150
        // entries. The toned forms of its first emoji sit at indices 1 to 5.
        List<String> list = new ArrayList<>();
        List<String> tonedList = Arrays.asList(toned);
        for (String emoji : emojis) {
            list.add(emoji);
            // Only emoji listed in toned get forms; an entry of toned that is not in emojis adds
            // nothing.
            if (tonedList.contains(emoji)) {
                String[] forms = new String[TONES.length];
                for (int i = 0; i < TONES.length; i++) {
                    forms[i] = emoji + TONES[i];
                    list.add(forms[i]);
                }
                stickerPacks.put(emoji, forms);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    private EmojiMap() {
    }
}
