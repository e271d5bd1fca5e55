package com.zenvidex.starme.CameraLibrary;

// Only a type here: PhotoPicker declares a field of it, and photos come from the gallery.
public class CustomCamera {
}
