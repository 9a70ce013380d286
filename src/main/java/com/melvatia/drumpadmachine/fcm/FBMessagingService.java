/*
 * Empty subclass of the Firebase messaging service that adds nothing to the inherited behavior.
 */
package com.melvatia.drumpadmachine.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FBMessagingService extends FirebaseMessagingService {

}
