/*
 * Declares an empty type with no fields, constructors or methods.
 */
package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

public class RawNotification {
}
