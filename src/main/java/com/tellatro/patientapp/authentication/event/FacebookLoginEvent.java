/*
 * Field-free marker class, so instances differ only by their type.
 */
package com.tellatro.patientapp.authentication.event;

public class FacebookLoginEvent {
}
