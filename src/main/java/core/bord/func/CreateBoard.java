/*
 * Defines a protobuf message that requests a new board. It carries a request id, a board type
 * enum, a nested BoardInfo, a locked-content flag, and two optional fields: a PID string and a
 * discoverable flag. The first four fields are required and are checked in Builder.build(), which
 * every decode also goes through. The last two use null to mean absent, so size, encode, equals,
 * hashCode and toString each test them before use. The nested adapter writes fields in tag order
 * and delegates the type and info fields to those types' own adapters.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.bord.type.BoardInfo;
import core.bord.type.BoardType;

import java.io.IOException;

public final class CreateBoard extends Message<CreateBoard, CreateBoard.Builder> {
  public static final ProtoAdapter<CreateBoard> ADAPTER = new ProtoAdapter_CreateBoard();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants are not used by build(). Required fields still throw when unset, and
   * optional ones stay null.
   */
  public static final Long DEFAULT_REQUESTID = 0L;

  public static final BoardType DEFAULT_TYPE = BoardType.GROUP;

  public static final Boolean DEFAULT_LOCKEDCONTENT = false;

  public static final String DEFAULT_PID = "";

  public static final Boolean DEFAULT_ISDISCOVERABLE = false;

  /**
   * Encoded as a signed varint, unlike the fixed-width ids in the sibling messages.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long requestID;

  /**
   * board类型
   */
  @WireField(
      tag = 2,
      adapter = "core.bord.type.BoardType#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final BoardType type;

  /**
   * 创建board所需的信息
   */
  @WireField(
      tag = 3,
      adapter = "core.bord.type.BoardInfo#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final BoardInfo info;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean lockedContent;

  /**
   * Optional: null means the field is not sent at all; the same holds for isDiscoverable.
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String PID;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean isDiscoverable;

  public CreateBoard(Long requestID, BoardType type, BoardInfo info, Boolean lockedContent,
      String PID, Boolean isDiscoverable) {
    this(requestID, type, info, lockedContent, PID, isDiscoverable, ByteString.EMPTY);
  }

  /**
   * Takes the nested info object as given; newBuilder later hands this same reference back to a
   * Builder.
   */
  public CreateBoard(Long requestID, BoardType type, BoardInfo info, Boolean lockedContent,
      String PID, Boolean isDiscoverable, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.requestID = requestID;
    this.type = type;
    this.info = info;
    this.lockedContent = lockedContent;
    this.PID = PID;
    this.isDiscoverable = isDiscoverable;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.requestID = requestID;
    builder.type = type;
    builder.info = info;
    builder.lockedContent = lockedContent;
    builder.PID = PID;
    builder.isDiscoverable = isDiscoverable;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CreateBoard)) return false;
    CreateBoard o = (CreateBoard) other;
    // The required fields are compared directly, while PID and isDiscoverable go through
    // Internal.equals, so two nulls count as equal.
    return unknownFields().equals(o.unknownFields())
        && requestID.equals(o.requestID)
        && type.equals(o.type)
        && info.equals(o.info)
        && lockedContent.equals(o.lockedContent)
        && Internal.equals(PID, o.PID)
        && Internal.equals(isDiscoverable, o.isDiscoverable);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + requestID.hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + info.hashCode();
      result = result * 37 + lockedContent.hashCode();
      // An absent optional field contributes 0 at its step instead of calling hashCode on null.
      result = result * 37 + (PID != null ? PID.hashCode() : 0);
      result = result * 37 + (isDiscoverable != null ? isDiscoverable.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", requestID=").append(requestID);
    builder.append(", type=").append(type);
    builder.append(", info=").append(info);
    builder.append(", lockedContent=").append(lockedContent);
    // Absent optional fields are left out of the text entirely rather than printed as null.
    if (PID != null) builder.append(", PID=").append(PID);
    if (isDiscoverable != null) builder.append(", isDiscoverable=").append(isDiscoverable);
    return builder.replace(0, 2, "CreateBoard{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CreateBoard, Builder> {
    public Long requestID;

    public BoardType type;

    public BoardInfo info;

    public Boolean lockedContent;

    public String PID;

    public Boolean isDiscoverable;

    public final Builder requestID(Long requestID) {
      this.requestID = requestID;
      return this;
    }

    /**
     * board类型
     */
    public final Builder type(BoardType type) {
      this.type = type;
      return this;
    }

    /**
     * 创建board所需的信息
     */
    public final Builder info(BoardInfo info) {
      this.info = info;
      return this;
    }

    public final Builder lockedContent(Boolean lockedContent) {
      this.lockedContent = lockedContent;
      return this;
    }

    public final Builder PID(String PID) {
      this.PID = PID;
      return this;
    }

    public final Builder isDiscoverable(Boolean isDiscoverable) {
      this.isDiscoverable = isDiscoverable;
      return this;
    }

    @Override
    public final CreateBoard build() {
      if (requestID == null
          || type == null
          || info == null
          || lockedContent == null) {
        // Reports each of the four required fields that is still null; PID and isDiscoverable are
        // never checked.
        throw Internal.missingRequiredFields(requestID, "requestID",
            type, "type",
            info, "info",
            lockedContent, "lockedContent");
      }
      return new CreateBoard(requestID, type, info, lockedContent, PID, isDiscoverable, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CreateBoard extends ProtoAdapter<CreateBoard> {
    ProtoAdapter_CreateBoard() {
      super(FieldEncoding.LENGTH_DELIMITED, CreateBoard.class);
    }

    @Override
    public final int encodedSize(CreateBoard value) {
      // Worked size: requestID 1 needs a tag byte plus one varint byte (2 bytes), while a negative
      // id needs ten varint bytes (11 bytes). Optional fields add nothing when null.
      return ProtoAdapter.INT64.encodedSizeWithTag(1, value.requestID)
          + BoardType.ADAPTER.encodedSizeWithTag(2, value.type)
          + BoardInfo.ADAPTER.encodedSizeWithTag(3, value.info)
          + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.lockedContent)
          + (value.PID != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.PID) : 0)
          + (value.isDiscoverable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.isDiscoverable) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, CreateBoard value) throws IOException {
      ProtoAdapter.INT64.encodeWithTag(writer, 1, value.requestID);
      BoardType.ADAPTER.encodeWithTag(writer, 2, value.type);
      BoardInfo.ADAPTER.encodeWithTag(writer, 3, value.info);
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.lockedContent);
      if (value.PID != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.PID);
      if (value.isDiscoverable != null) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.isDiscoverable);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final CreateBoard decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.requestID(ProtoAdapter.INT64.decode(reader)); break;
          // An enum number that BoardType does not know throws EnumConstantNotFoundException. It
          // is caught and kept as an unknown varint field under tag 2, so re-encoding preserves
          // the number.
          case 2: {
            try {
              builder.type(BoardType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // The type stays unset in that case, so build() below throws unless a known value
              // arrived under tag 2 elsewhere in the message.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // The nested value is read by BoardInfo's own adapter.
          case 3: builder.info(BoardInfo.ADAPTER.decode(reader)); break;
          case 4: builder.lockedContent(ProtoAdapter.BOOL.decode(reader)); break;
          case 5: builder.PID(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.isDiscoverable(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Missing tags 1 to 4 make this throw; missing tags 5 or 6 just leave those fields null.
      return builder.build();
    }

    @Override
    public final CreateBoard redact(CreateBoard value) {
      Builder builder = value.newBuilder();
      // Passing info through BoardInfo's redact carries redaction into the nested message. build()
      // then re-runs the required-field checks on the result.
      builder.info = BoardInfo.ADAPTER.redact(builder.info);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
