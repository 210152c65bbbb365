package ir.dorrora.mobilepayment.binder.integrity;

/**
 * <p>
 * Empty class without members.
 * </p>
 */

public final class EmptyHolder {
}
