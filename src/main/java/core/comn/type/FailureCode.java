/*
 * Enumerates the status codes that Failure carries, each tied to a fixed wire number from 1 to 51.
 * Each constant stores its number, and getValue returns it for encoding, while fromValue maps a
 * number back to its constant. The two must stay in step: a constant whose case in fromValue
 * differs from its constructor argument would not round-trip.
 */
package core.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum FailureCode implements WireEnum {
  /**
   * Numbers run from 1 to 51 without gaps, and each new constant needs a matching case in
   * fromValue.
   */
  NOT_FOUND(1),

  EXPIRED(2),

  FORBIDDEN_REQUEST(3),

  INTERNAL_SERVER_ERROR(4),

  MALFORMED_REQUEST(5),

  INVALID_REQUEST(6),

  USER_NOT_ALLOWED(7),

  USER_NOT_EXISTS(8),

  USER_ALREADY_JOINED(9),

  DUPLICATED_PID(10),

  MESSAGE_NOT_EXISTS(11),

  INVALID_VERIF_RECEIPT(12),

  INVALID_VERIF_TOKEN(13),

  INVALID_VERIF_PASSWORD(14),

  INVALID_AUTH_AST(15),

  INVALID_AUTH_TDT(16),

  INVALID_AUTH_UDA(17),

  UDA_LIMIT_REACHED(18),

  CONVERSATION_NOT_EXISTS(19),

  CONVERSATION_IS_BLOCKED(20),

  BOARD_LIMIT_REACHED(21),

  BOARD_ALREADY_EXISTED(22),

  BOARD_WAS_DESTROYED(23),

  BOARD_NOT_EXISTS(24),

  BOARD_MEMBER_LIMIT_REACHED(25),

  BOARD_INVITATION_EXPIRED(26),

  NOT_IMPLEMENTED(27),

  UNKNOWN_REQUEST(28),

  REQUEST_TIMEOUT(29),

  USER_IS_NOT_AUTHENTICATED(30),

  TOKEN_TIME_LIMIT_REACHED(31),

  TOKEN_COUNT_LIMIT_REACHED(32),

  VOIP_NOT_EXISTS(33),

  VOIP_SELF_BUSY(34),

  VOIP_USER_BLOCKED(35),

  VOIP_FORCE_UPDATE(36),

  INVALID_PHONE_NUMBER(37),

  VOIP_NO_ROUTE(38),

  PMNT_FORCE_UPDATE(39),

  PMNT_TEMPORARY_NOT_AVAILABLE(40),

  PMNT_LIMIT_REACHED(41),

  PMNT_TIME_EXPIRED(42),

  CHANGE_TIMER_REACHED(43),

  VOIP_O2A_UNAVAILABLE(44),

  VOIP_ROOM_MAX_MEMBERS_REACHED(45),

  INVALID_GROUP_LINK(46),

  UNDEFINED_GROUP_LINK(47),

  VOIP_ROOM_EXPIRED(48),

  DF_STATE_NOT_EXIST(49),

  DF_PERMISSION_DENIED(50),

  DF_INVALID_PARAMS(51);

  /**
   * The adapter is built from this enum class. When decoding meets a number with no constant, it
   * raises EnumConstantNotFoundException, which Failure's decoder catches.
   */
  public static final ProtoAdapter<FailureCode> ADAPTER = ProtoAdapter.newEnumAdapter(FailureCode.class);

  /**
   * Final, so a constant's wire number can't change after construction.
   */
  private final int value;

  private FailureCode(int value) {
    this.value = value;
  }

  @Override
  public final int getValue() {
    // Returns the number fixed at construction; for example, DUPLICATED_PID yields 10.
    return value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static FailureCode fromValue(int value) {
    // Mirrors the constructor numbers one to one; for example, 20 returns CONVERSATION_IS_BLOCKED.
    switch (value) {
      case 1: return NOT_FOUND;
      case 2: return EXPIRED;
      case 3: return FORBIDDEN_REQUEST;
      case 4: return INTERNAL_SERVER_ERROR;
      case 5: return MALFORMED_REQUEST;
      case 6: return INVALID_REQUEST;
      case 7: return USER_NOT_ALLOWED;
      case 8: return USER_NOT_EXISTS;
      case 9: return USER_ALREADY_JOINED;
      case 10: return DUPLICATED_PID;
      case 11: return MESSAGE_NOT_EXISTS;
      case 12: return INVALID_VERIF_RECEIPT;
      case 13: return INVALID_VERIF_TOKEN;
      case 14: return INVALID_VERIF_PASSWORD;
      case 15: return INVALID_AUTH_AST;
      case 16: return INVALID_AUTH_TDT;
      case 17: return INVALID_AUTH_UDA;
      case 18: return UDA_LIMIT_REACHED;
      case 19: return CONVERSATION_NOT_EXISTS;
      case 20: return CONVERSATION_IS_BLOCKED;
      case 21: return BOARD_LIMIT_REACHED;
      case 22: return BOARD_ALREADY_EXISTED;
      case 23: return BOARD_WAS_DESTROYED;
      case 24: return BOARD_NOT_EXISTS;
      case 25: return BOARD_MEMBER_LIMIT_REACHED;
      case 26: return BOARD_INVITATION_EXPIRED;
      case 27: return NOT_IMPLEMENTED;
      case 28: return UNKNOWN_REQUEST;
      case 29: return REQUEST_TIMEOUT;
      case 30: return USER_IS_NOT_AUTHENTICATED;
      case 31: return TOKEN_TIME_LIMIT_REACHED;
      case 32: return TOKEN_COUNT_LIMIT_REACHED;
      case 33: return VOIP_NOT_EXISTS;
      case 34: return VOIP_SELF_BUSY;
      case 35: return VOIP_USER_BLOCKED;
      case 36: return VOIP_FORCE_UPDATE;
      case 37: return INVALID_PHONE_NUMBER;
      case 38: return VOIP_NO_ROUTE;
      case 39: return PMNT_FORCE_UPDATE;
      case 40: return PMNT_TEMPORARY_NOT_AVAILABLE;
      case 41: return PMNT_LIMIT_REACHED;
      case 42: return PMNT_TIME_EXPIRED;
      case 43: return CHANGE_TIMER_REACHED;
      case 44: return VOIP_O2A_UNAVAILABLE;
      case 45: return VOIP_ROOM_MAX_MEMBERS_REACHED;
      case 46: return INVALID_GROUP_LINK;
      case 47: return UNDEFINED_GROUP_LINK;
      case 48: return VOIP_ROOM_EXPIRED;
      case 49: return DF_STATE_NOT_EXIST;
      case 50: return DF_PERMISSION_DENIED;
      case 51: return DF_INVALID_PARAMS;
      // Any number outside 1 to 51, such as 0, a negative value or 52, yields null, so callers
      // must check the result before use.
      default: return null;
    }
  }
}
