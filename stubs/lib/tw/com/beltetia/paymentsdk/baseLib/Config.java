// Stand-in for the MyCard payment SDK's Config: the key of the pay result extra (JSON text) that
// the SDK hands back to the caller's onActivityResult.
package tw.com.beltetia.paymentsdk.baseLib;

public final class Config {
    public static final String PaySDK_Result = "PaySdkResult";

    private Config() {
    }
}
