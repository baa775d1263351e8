// Stand-in for TensorFlow Lite's Tensor (inference engine, Android only): the shape of one model input or output.
package org.tensorflow.lite;

public class Tensor {
    private final int[] shape;

    Tensor(int[] shape) {
        this.shape = shape;
    }

    public int[] shape() {
        return shape.clone();
    }
}
