package com.garrelix.util;

// Only the type of an unused field in the widget providers; they load their images themselves.
public class ImageDownloadWidget {
}
