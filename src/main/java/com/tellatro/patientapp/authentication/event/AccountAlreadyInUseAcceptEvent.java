/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.tellatro.patientapp.authentication.event;

public class AccountAlreadyInUseAcceptEvent {
}
