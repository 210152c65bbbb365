package com.pelratia.bisphoneplus.image2.codec;

/**
 * Turns the digits of a code into the asset paths of the picture's layers, one layer a digit,
 * drawn from the bottom up. Each digit is below its layer's modulus, the number of pictures the
 * layer has.
 */
public final class DefaultIndexDecoder implements ByteCodec {
    private static final String[] LAYERS = {"background", "body", "eyes", "mouth", "accessory"};
    private static final byte VARIANTS = 4;

    @Override
    public byte[] getBytes() {
        byte[] moduli = new byte[LAYERS.length];
        for (int i = 0; i < moduli.length; i++) {
            moduli[i] = VARIANTS;
        }
        return moduli;
    }

    @Override
    public String[] decode(byte[] data) {
        String[] paths = new String[LAYERS.length];
        for (int i = 0; i < paths.length; i++) {
            int index = i < data.length ? data[i] % VARIANTS : 0;
            paths[i] = "keyimage/" + LAYERS[i] + "_" + index + ".png";
        }
        return paths;
    }
}
