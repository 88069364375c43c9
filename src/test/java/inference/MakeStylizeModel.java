/*
 * Builds a TensorFlow graph that recolours an image through a style-weighted 3x3 colour matrix and
 * writes its serialized GraphDef into the app's assets. The 26 matrices come from a fixed seed, so
 * each run writes the same model. The placeholder names and the sub-scopes of the final sigmoid
 * fix the node names in the written file.
 */
package inference;

import org.tensorflow.Graph;
import org.tensorflow.Operand;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.op.Ops;
import org.tensorflow.op.core.Placeholder;
import org.tensorflow.types.TFloat32;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

/**
 * Makes src/main/assets/stylize_quantized.pb, the small model that stands in for the original
 * style network: the sigmoid of a 1x1 convolution whose 3x3 colour matrix is the mix of 26
 * per-style matrices weighted by style_num.
 */
public class MakeStylizeModel {
    public static void main(String[] args) throws IOException {
        try (Graph graph = new Graph()) {
            Ops tf = Ops.create(graph);
            // Batch of one, any height and width, three colour channels.
            Placeholder<TFloat32> input = tf.withName("input").placeholder(TFloat32.class, Placeholder.shape(Shape.of(1, -1, -1, 3)));
            Placeholder<TFloat32> style = tf.withName("style_num").placeholder(TFloat32.class, Placeholder.shape(Shape.of(26)));
            float[] matrices = new float[26 * 9];
            Random random = new Random(26);
            for (int i = 0; i < matrices.length; i++) {
                // Each weight lies in [-3, 5).
                matrices[i] = random.nextFloat() * 8 - 3;
            }
            // A [1,26] by [26,9] product: a one-hot style_num with 1 at index k yields weights 9k
            // to 9k+8 unchanged.
            Operand<TFloat32> mix = tf.linalg.matMul(tf.reshape(style, tf.constant(new int[]{1, 26})),
                    tf.reshape(tf.constant(matrices), tf.constant(new int[]{26, 9})));
            Operand<TFloat32> filter = tf.reshape(mix, tf.constant(new int[]{1, 1, 3, 3}));
            Ops scope = tf.withSubScope("transformer").withSubScope("expand").withSubScope("conv3").withSubScope("conv");
            // A 1x1 kernel with unit strides and SAME padding keeps the image size and maps each
            // pixel's three channels on their own.
            scope.math.sigmoid(tf.nn.conv2d(input, filter, Arrays.asList(1L, 1L, 1L, 1L), "SAME"));
            // The path is relative, so this must run from the project root.
            Files.write(Paths.get("src/main/assets/stylize_quantized.pb"), graph.toGraphDef().toByteArray());
        }
    }
}
