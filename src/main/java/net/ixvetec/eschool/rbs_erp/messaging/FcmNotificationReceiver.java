/*
 * Push notification receiver for this app that adds nothing to the shared receiver it extends.
 */
package net.ixvetec.eschool.rbs_erp.messaging;

public class FcmNotificationReceiver  extends net.ixvetec.eschool.sharedlib.messaging.FcmNotificationReceiver {
}
