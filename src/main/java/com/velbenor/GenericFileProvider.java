/*
 * Subclass of FileProvider that adds no behavior of its own.
 */
package com.velbenor;

import androidx.core.content.FileProvider;

public final class GenericFileProvider extends FileProvider {
}
