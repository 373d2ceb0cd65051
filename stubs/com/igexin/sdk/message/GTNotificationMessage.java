// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a plain push-service stand-in with only the members this app calls.
package com.igexin.sdk.message;

/**
 * A notification shown by the push service (arrived or clicked).
 */
public class GTNotificationMessage extends GTPushMessage {
}
