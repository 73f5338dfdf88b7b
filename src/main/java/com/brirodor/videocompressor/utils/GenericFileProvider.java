/*
 * Subclasses the androidx FileProvider with no added behaviour, so it serves files exactly as
 * FileProvider does.
 */
package com.brirodor.videocompressor.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
