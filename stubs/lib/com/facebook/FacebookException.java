// Stand-in for the Facebook SDK's FacebookException: the error a sign-in callback may receive.
package com.facebook;

/**
 * Has only the no-argument constructor, unlike the SDK's class, which also takes a message or a
 * cause.
 */
public class FacebookException extends RuntimeException {
}
