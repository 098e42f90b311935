// Stand-in for TakePhoto's result: the image a take produced (null when it failed).
package com.jph.takephoto.model;

public class TResult {

    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
