/*
 * Lists four named states, each carrying a fixed integer wire value from 1 to 4 that getValue
 * exposes for protobuf encoding.
 */
package core.conv.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum DFState implements WireEnum {
	WAITING_FOR_STARTER_KEY_PART(1),

	WAITING_FOR_FOLLOWER_KEY_PART(2),

	WAITING_FOR_STARTER_KEY_PART_CONFIRMATION(3),

	KEY_PART_EXCHANGED(4);

	public static final ProtoAdapter<DFState> ADAPTER = ProtoAdapter.newEnumAdapter(DFState.class);

	private final int value;

	DFState(int value) {
		this.value = value;
	}

	@Override
	public final int getValue() {
		return value;
	}

	/**
	 * Maps a wire value back to its constant; any value outside 1 to 4 yields null.
	 */
	public static DFState fromValue(int value) {
		switch (value) {
			case 1: return WAITING_FOR_STARTER_KEY_PART;
			case 2: return WAITING_FOR_FOLLOWER_KEY_PART;
			case 3: return WAITING_FOR_STARTER_KEY_PART_CONFIRMATION;
			case 4: return KEY_PART_EXCHANGED;
			default: return null;
		}
	}
}
