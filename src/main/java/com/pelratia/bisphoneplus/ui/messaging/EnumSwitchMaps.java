/*
 * Lookup tables that turn an enum constant into a small case number for switch statements on
 * message type, keyboard state, board state, connection status and chat type. Each array is sized
 * to the type's values().length and filled once in the static initializer. Slots that are never
 * assigned stay 0, which matches no case. Each assignment sits in its own try that swallows
 * NoSuchFieldError, so a constant absent at run time leaves its slot at 0 instead of failing class
 * initialisation. Case numbers follow the order of assignment, starting at 1.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.messaging.ConnectionManager;
import com.pelratia.bisphoneplus.messaging.data.entity.Board;
import com.pelratia.bisphoneplus.model.Chat;

import core.comn.type.MsgType;

final class EnumSwitchMaps {
    /**
     * Indexed by MsgType ordinal: TEXT through VIDEO map to 1 through 7, and any other type reads
     * 0.
     */
    static final int[] $SwitchMap$core$comn$type$MsgType = new int[MsgType.values().length];
    /**
     * This table and the ConnectionManager.Status one are indexed by the constant's value minus
     * one rather than by an ordinal, so a constant equal to 1 fills slot 0.
     */
    static final int[] $SwitchMap$com$pelratia$bisphoneplus$ui$messaging$ChatFragment$KeyboardState;
    /**
     * Thirteen board states map to 1 through 13, in order from STATE_INVITED to STATE_JOINING.
     */
    static final int[] $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State;
    static final int[] $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status;
    /**
     * CHAT, CHANNEL and GROUP map to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$pelratia$bisphoneplus$model$Chat$Type;

    static {
        // If a constant is missing, NoSuchFieldError is thrown here and only this entry is
        // skipped; the next try still runs.
        try {
            $SwitchMap$core$comn$type$MsgType[MsgType.TEXT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$core$comn$type$MsgType[MsgType.PHOTO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$core$comn$type$MsgType[MsgType.AUDIO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$core$comn$type$MsgType[MsgType.FILE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$core$comn$type$MsgType[MsgType.MAP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$core$comn$type$MsgType[MsgType.STICKER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$core$comn$type$MsgType[MsgType.VIDEO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Allocated inside the static block, after the MsgType entries, because its size comes
        // from KeyboardState.values().
        $SwitchMap$com$pelratia$bisphoneplus$ui$messaging$ChatFragment$KeyboardState = new int[ChatFragment.KeyboardState.values().length];
        try {
            // LOADED fills slot LOADED - 1 with case 1; for example, LOADED equal to 1 writes
            // index 0.
            $SwitchMap$com$pelratia$bisphoneplus$ui$messaging$ChatFragment$KeyboardState[ChatFragment.KeyboardState.LOADED - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$ui$messaging$ChatFragment$KeyboardState[ChatFragment.KeyboardState.KEYBOARD - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$ui$messaging$ChatFragment$KeyboardState[ChatFragment.KeyboardState.HIDDEN - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$ui$messaging$ChatFragment$KeyboardState[ChatFragment.KeyboardState.SHOWN - 1] = 4;
        } catch (NoSuchFieldError e) {}
        // Board.State table, indexed by ordinal, with one try per constant.
        $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State = new int[Board.State.values().length];
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_INVITED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_SUBSCRIBE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_DESTROYED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_KICKED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_LEFT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_REJECTING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_LEFT_DELETE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_DELETING.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_LEAVING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_CLOSING.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_CLOSED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_OPENING.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$data$entity$Board$State[Board.State.STATE_JOINING.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // ConnectionManager.Status table, indexed by constant minus one: CONNECTED maps to 1 and
        // so on through WAITING_FOR_NETWORK at 6.
        $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status = new int[ConnectionManager.Status.values().length];
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status[ConnectionManager.Status.CONNECTED - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status[ConnectionManager.Status.CONNECTING - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status[ConnectionManager.Status.UPDATING - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status[ConnectionManager.Status.SYNCING - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status[ConnectionManager.Status.DISCONNECTED - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$messaging$ConnectionManager$Status[ConnectionManager.Status.WAITING_FOR_NETWORK - 1] = 6;
        } catch (NoSuchFieldError e) {}
        // Chat.Type table, filled last; any type other than the three listed reads 0.
        $SwitchMap$com$pelratia$bisphoneplus$model$Chat$Type = new int[Chat.Type.values().length];
        try {
            $SwitchMap$com$pelratia$bisphoneplus$model$Chat$Type[Chat.Type.CHAT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$model$Chat$Type[Chat.Type.CHANNEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$model$Chat$Type[Chat.Type.GROUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
