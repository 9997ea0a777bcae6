// Stand-in for the image chooser library's result: the path of the chosen image's file.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;

	ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}
}
