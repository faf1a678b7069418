/*
 * Empty Serializable base type that the model classes extend.
 */
package eu.tellatro.shared.model;

import java.io.Serializable;

public class DTO implements Serializable {

    public DTO() {
    }
}
