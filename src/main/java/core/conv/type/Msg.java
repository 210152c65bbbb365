/*
 * Represents a protobuf message pairing a required MsgInfo submessage with a required byte body,
 * as an immutable value class, a Builder and a binary adapter. Decoding fills the Builder tag by
 * tag, handing tag 1 to MsgInfo.ADAPTER, and build() rejects the result unless both fields are
 * present. Encoding writes tag 1, then tag 2, then any unknown fields retained from decoding.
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

public final class Msg extends Message<Msg, Msg.Builder> {
	public static final ProtoAdapter<Msg> ADAPTER = new ProtoAdapter_Msg();

	private static final long serialVersionUID = 0L;

	public static final ByteString DEFAULT_MSGBODY = ByteString.EMPTY;

	@WireField(
		tag = 1,
		adapter = "core.conv.type.MsgInfo#ADAPTER",
		label = WireField.Label.REQUIRED
	)
	public final MsgInfo msgInfo;

	@WireField(
		tag = 2,
		adapter = "com.squareup.wire.ProtoAdapter#BYTES",
		label = WireField.Label.REQUIRED
	)
	public final ByteString msgBody;

	public Msg(MsgInfo msgInfo, ByteString msgBody) {
		this(msgInfo, msgBody, ByteString.EMPTY);
	}

	public Msg(MsgInfo msgInfo, ByteString msgBody, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.msgInfo = msgInfo;
		this.msgBody = msgBody;
	}

	@Override public final Builder newBuilder() {
		Builder builder = new Builder();
		builder.msgInfo = msgInfo;
		builder.msgBody = msgBody;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override public final boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Msg)) return false;
		Msg that = (Msg) other;
		// Both fields are dereferenced directly because build() never yields either as null;
		// unknown fields also take part in equality.
		return unknownFields().equals(that.unknownFields())
				&& msgInfo.equals(that.msgInfo)
				&& msgBody.equals(that.msgBody);
	}

	@Override public final int hashCode() {
		// Cached in the inherited hashCode field, where 0 means not yet computed, so a real hash
		// of 0 is recomputed each time.
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + msgInfo.hashCode();
			result = result * 37 + msgBody.hashCode();
			hashCode = result;
		}
		return result;
	}

	@Override public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(", msgInfo=").append(msgInfo);
		builder.append(", msgBody=").append(msgBody);
		return builder.replace(0, 2, "Msg{").append('}').toString();
	}

	public static final class Builder extends Message.Builder<Msg, Builder> {
		public MsgInfo msgInfo;

		public ByteString msgBody;

		public Builder() {
		}

		public final Builder msgInfo(MsgInfo msgInfo) {
			this.msgInfo = msgInfo;
			return this;
		}

		public final Builder msgBody(ByteString msgBody) {
			this.msgBody = msgBody;
			return this;
		}

		@Override
		public final Msg build() {
			// Both required fields are checked together so the thrown error can name each missing
			// one, e.g. only msgBody when msgInfo alone was set.
			if (msgInfo == null
					|| msgBody == null) {
				throw Internal.missingRequiredFields(msgInfo, "msgInfo",
						msgBody, "msgBody");
			}
			return new Msg(msgInfo, msgBody, super.buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_Msg extends ProtoAdapter<Msg> {
		ProtoAdapter_Msg() {
			super(FieldEncoding.LENGTH_DELIMITED, Msg.class);
		}

		@Override
		public final int encodedSize(Msg value) {
			// There are no null checks because both fields are required; a 5-byte body costs 7
			// bytes (tag, length, data), and the submessage adds its tag, its length prefix and
			// the size MsgInfo.ADAPTER reports.
			return MsgInfo.ADAPTER.encodedSizeWithTag(1, value.msgInfo)
					+ ProtoAdapter.BYTES.encodedSizeWithTag(2, value.msgBody)
					+ value.unknownFields().size();
		}

		@Override
		public final void encode(ProtoWriter writer, Msg value) throws IOException {
			MsgInfo.ADAPTER.encodeWithTag(writer, 1, value.msgInfo);
			ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.msgBody);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public final Msg decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			// Loops until nextTag returns -1; a repeated tag replaces the earlier value, and
			// unknown tags are stored raw with their peeked encoding so encode can write them
			// back.
			for (int tag; (tag = reader.nextTag()) != -1; ) {
				switch (tag) {
					case 1: builder.msgInfo(MsgInfo.ADAPTER.decode(reader)); break;
					case 2: builder.msgBody(ProtoAdapter.BYTES.decode(reader)); break;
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
		public final Msg redact(Msg value) {
			Builder builder = value.newBuilder();
			// The body is kept as is, but the nested MsgInfo goes through its own redaction before
			// unknown fields are cleared.
			builder.msgInfo = MsgInfo.ADAPTER.redact(builder.msgInfo);
			builder.clearUnknownFields();
			return builder.build();
		}
	}
}
