/*
 * Represents a protobuf message with a required 64-bit IID and optional appId and keyPart, as an
 * immutable value, a mutable Builder and a binary adapter. Decoding fills the Builder tag by tag,
 * and build() rejects a result without IID. Encoding writes the known fields by tag and then
 * replays unknown fields captured while decoding, so they survive a round trip.
 */
package core.conv.type;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class DFPeer extends Message<DFPeer, DFPeer.Builder> {
	/**
	 * Shared by all instances through the superclass constructor, and used for encoding, decoding
	 * and redaction.
	 */
	public static final ProtoAdapter<DFPeer> ADAPTER = new ProtoAdapter_DFPeer();

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_IID = 0L;

	public static final Integer DEFAULT_APPID = 0;

	public static final String DEFAULT_KEYPART = "";

	@WireField(
		tag = 1,
		adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
		label = WireField.Label.REQUIRED
	)
	public final Long IID;

	@WireField(
		tag = 2,
		adapter = "com.squareup.wire.ProtoAdapter#INT32"
	)
	public final Integer appId;

	@WireField(
		tag = 3,
		adapter = "com.squareup.wire.ProtoAdapter#STRING"
	)
	public final String keyPart;

	public DFPeer(Long IID, Integer appId, String keyPart) {
		this(IID, appId, keyPart, ByteString.EMPTY);
	}

	public DFPeer(Long IID, Integer appId, String keyPart, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.IID = IID;
		this.appId = appId;
		this.keyPart = keyPart;
	}

	@Override public final Builder newBuilder() {
		Builder builder = new Builder();
		builder.IID = IID;
		builder.appId = appId;
		builder.keyPart = keyPart;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override public final boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof DFPeer)) return false;
		DFPeer that = (DFPeer) other;
		// IID is compared with equals directly, while the optional fields go through
		// Internal.equals because appId and keyPart may be null.
		return unknownFields().equals(that.unknownFields())
				&& IID.equals(that.IID)
				&& Internal.equals(appId, that.appId)
				&& Internal.equals(keyPart, that.keyPart);
	}

	@Override public final int hashCode() {
		// The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so
		// a value whose real hash is 0 is recomputed on each call.
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + IID.hashCode();
			result = result * 37 + (appId != null ? appId.hashCode() : 0);
			result = result * 37 + (keyPart != null ? keyPart.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	@Override public final String toString() {
		StringBuilder builder = new StringBuilder();
		// Every part is appended with a leading comma-space, and the first two characters are then
		// replaced; e.g. IID=5, no appId and keyPart k gives DFPeer{IID=5, keyPart=k}.
		builder.append(", IID=").append(IID);
		if (appId != null) builder.append(", appId=").append(appId);
		if (keyPart != null) builder.append(", keyPart=").append(keyPart);
		return builder.replace(0, 2, "DFPeer{").append('}').toString();
	}

	public static final class Builder extends Message.Builder<DFPeer, Builder> {
		public Long IID;

		public Integer appId;

		public String keyPart;

		public Builder() {
		}

		public final Builder IID(Long IID) {
			this.IID = IID;
			return this;
		}

		public final Builder appId(Integer appId) {
			this.appId = appId;
			return this;
		}

		public final Builder keyPart(String keyPart) {
			this.keyPart = keyPart;
			return this;
		}

		@Override
		public final DFPeer build() {
			// IID is the only required field, so a missing IID throws here instead of building,
			// which also makes decode fail for input lacking tag 1.
			if (IID == null) {
				throw Internal.missingRequiredFields(IID, "IID");
			}
			return new DFPeer(IID, appId, keyPart, super.buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_DFPeer extends ProtoAdapter<DFPeer> {
		ProtoAdapter_DFPeer() {
			super(FieldEncoding.LENGTH_DELIMITED, DFPeer.class);
		}

		@Override
		public final int encodedSize(DFPeer value) {
			// Sizes follow protobuf encoding: IID always costs 9 bytes (1 tag byte plus 8 fixed
			// bytes), appId 300 adds 3 (tag plus a 2-byte varint), and keyPart ab adds 4 (tag,
			// length, 2 bytes), for 16 before unknown fields.
			return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
					+ (value.appId != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.appId) : 0)
					+ (value.keyPart != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.keyPart) : 0)
					+ value.unknownFields().size();
		}

		@Override
		public final void encode(ProtoWriter writer, DFPeer value) throws IOException {
			ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
			if (value.appId != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.appId);
			if (value.keyPart != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.keyPart);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public final DFPeer decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			// Reads until nextTag returns -1; a repeated tag overwrites the earlier value in the
			// builder, and unrecognized tags are kept raw with their wire encoding.
			for (int tag; (tag = reader.nextTag()) != -1; ) {
				switch (tag) {
					case 1: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
					case 2: builder.appId(ProtoAdapter.INT32.decode(reader)); break;
					case 3: builder.keyPart(ProtoAdapter.STRING.decode(reader)); break;
					default: {
						FieldEncoding fieldEncoding = reader.peekFieldEncoding();
						builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
					}
				}
			}
			reader.endMessage(token);
			return builder.build();
		}

		@Override
		public final DFPeer redact(DFPeer value) {
			// Redaction only strips unknown fields; IID, appId and keyPart are copied unchanged.
			Builder builder = value.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}
	}
}
