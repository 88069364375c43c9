/*
 * Loads a frozen graph from the assets into one Session and runs it in three steps: feed each
 * input, run for the named outputs, then fetch them. Feeds persist only until the next run, and
 * outputs persist only until the run after that.
 */
package inference;

import android.content.res.AssetManager;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TFloat32;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs a frozen TensorFlow graph from the assets: feed the inputs, run, then fetch the outputs.
 */
public class InferenceInterface {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Graph graph = new Graph();
    private final Session session;
    private final Map<String, Tensor> feeds = new LinkedHashMap<>();
    private Result outputs;

    public InferenceInterface(AssetManager assets, String model) {
        final String fileName = model.startsWith(ASSET_PREFIX) ? model.substring(ASSET_PREFIX.length()) : model;
        try (InputStream in = assets.open(fileName)) {
            graph.importGraphDef(GraphDef.parseFrom(in.readAllBytes()));
        } catch (IOException e) {
            // A missing or unreadable model fails the constructor with an unchecked exception.
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
        session = new Session(graph);
    }

    public void feed(String inputName, float[] src, long... dims) {
        // Feeding the same name twice replaces the earlier tensor and closes it, so the last feed
        // wins.
        final Tensor old = feeds.put(inputName, TFloat32.tensorOf(Shape.of(dims), DataBuffers.of(src, true, false)));
        if (old != null) {
            old.close();
        }
    }

    /**
     * Runs the graph for the named outputs with the inputs fed since the last run.
     */
    public void run(String[] outputNames, boolean enableStats) {
        final Session.Runner runner = session.runner();
        // The LinkedHashMap hands the inputs to the runner in the order they were fed.
        feeds.forEach(runner::feed);
        for (String name : outputNames) {
            runner.fetch(name);
        }
        try {
            // The previous results are closed before the new run, so fetch reads only the latest
            // run.
            if (outputs != null) {
                outputs.close();
            }
            outputs = runner.run();
        } finally {
            // The feeds are closed and cleared even when the run throws, so every run needs fresh
            // feeds.
            feeds.values().forEach(Tensor::close);
            feeds.clear();
        }
    }

    /**
     * Copies the named output of the last run into dst.
     */
    public void fetch(String outputName, float[] dst) {
        ((TFloat32) outputs.get(outputName).orElseThrow()).copyTo(DataBuffers.of(dst, false, false));
    }
}
