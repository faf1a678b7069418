/*
 * FirebaseMessagingService subclass that overrides nothing and keeps its inherited behavior.
 */
package eu.tellatro.shared;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

}
