/*
 * Holds upload settings as strings, with defaults of level "1", model "0", slice "256" and an
 * empty path. sign has no default and stays null until set.
 */
package com.lanrato.riversdk.upload;

public class UploadConfig {

    private String level = "1";
    private String model = "0";
    private String slice = "256";//默认256
    private String path = "";
    private String sign;

    public String getLevel() {
        return level;
    }

    public String getModel() {
        return model;
    }

    public String getPath() {
        return path;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Parses slice as an int. A null or non-numeric value such as "256k" is printed, and the
     * default 256 is returned instead.
     */
    public int getSliceSize() {
        try {
            return Integer.parseInt(slice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 256;
    }

    @Override
    public String toString() {
        return "UploadConfig{" +
                "level='" + level + '\'' +
                ", model='" + model + '\'' +
                ", slice='" + slice + '\'' +
                ", path='" + path + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * No validation here; getSliceSize handles bad values when the slice is read.
     */
    public void setSlice(String slice) {
        this.slice = slice;
    }
}
