/*
 * Empty subclass of the Firebase instance ID service that adds nothing to the inherited behavior.
 */
package com.melvatia.drumpadmachine.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FBInstanceIdService extends FirebaseInstanceIdService {

}
