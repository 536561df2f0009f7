package com.PriveTix.Final;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener that chamada names to MediaSessionManager.getActiveSessions, which only
 * answers an enabled listener. It handles no notifications itself.
 */
public class NotificationCall extends NotificationListenerService {
}
