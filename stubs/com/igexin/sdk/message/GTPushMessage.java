// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a plain push-service stand-in with only the members this app calls.
package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Common part of the messages handed to a GTIntentService.
 */
public class GTPushMessage implements Serializable {
}
