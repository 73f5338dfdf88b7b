package com.anggrayudi.storage.file;

/**
 * Stand-in for SimpleStorage's StorageType, written from the app's calls: the device's own
 * storage or a removable one.
 */
public enum StorageType {
    EXTERNAL, SD_CARD
}
