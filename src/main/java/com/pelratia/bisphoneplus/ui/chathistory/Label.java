/*
 * Pairs a text string with an integer count in one mutable value.
 */
package com.pelratia.bisphoneplus.ui.chathistory;

final class Label {
    public int count;
    public String text;

    public Label(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
