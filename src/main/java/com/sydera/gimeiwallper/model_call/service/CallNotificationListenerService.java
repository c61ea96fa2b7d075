package com.sydera.gimeiwallper.model_call.service;

import android.service.notification.NotificationListenerService;

/**
 * Declared so that the system's notification-access page lists this app and the user can grant
 * the access that SetCallVideoActivity requires before it sets a call video.
 */
public class CallNotificationListenerService extends NotificationListenerService {
}
