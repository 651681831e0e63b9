// Stand-in for the MyCard payment SDK's JavaScript bridge ("jsInterface"): the stand-in pay page
// returns through its link, not through the bridge, so it offers the page no methods.
package tw.com.beltetia.paymentsdk.https;

public class MyJavaScript {
}
