// Stand-in for TakePhoto's crop settings: output size and whether to crop without the system cropper.
package com.jph.takephoto.model;

public class CropOptions {

    private int outputX;
    private int outputY;
    private boolean withOwnCrop;

    private CropOptions() {
    }

    /** Width of the cropped image in px; 0 keeps the picked width. */
    public int getOutputX() {
        return outputX;
    }

    /** Height of the cropped image in px; 0 keeps the picked height. */
    public int getOutputY() {
        return outputY;
    }

    /** True to crop in place with Bitmap instead of asking the system cropper. */
    public boolean isWithOwnCrop() {
        return withOwnCrop;
    }

    public static class Builder {

        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
