/*
 * Stand-in for the callback type of SUNMI's printer AIDL (woyou.aidlservice.jiuiv5), which no
 * registry serves. SUNMIPrinter passes null for it on every call, so it declares no methods.
 */
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;

public interface ICallback extends IInterface {
}
