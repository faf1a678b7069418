/*
 * FileProvider subclass that adds nothing and keeps all of its inherited content-URI behavior.
 */
package eu.tellatro.shared;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
