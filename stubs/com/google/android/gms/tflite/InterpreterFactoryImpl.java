// Stand-in for the TensorFlow Lite system runtime of Google Play services (the class the served
// org.tensorflow:tensorflow-lite-api looks up by name for TfLiteRuntime.FROM_SYSTEM_ONLY). It runs
// no model: an interpreter reads the model file's input and output tensors (TFLite flatbuffer) so
// callers see the model's shapes, and every run fills the outputs with zeros, i.e. nothing detected.
// A file that cannot be read is refused as the runtime refuses it; a readable file that is no TFLite
// model stands for a 300x300 RGB detector with the four usual outputs.
package com.google.android.gms.tflite;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.InterpreterApi;
import org.tensorflow.lite.InterpreterFactoryApi;
import org.tensorflow.lite.Tensor;
import org.tensorflow.lite.nnapi.NnApiDelegate;

class InterpreterFactoryImpl implements InterpreterFactoryApi {
  InterpreterFactoryImpl() {}

  @Override
  public InterpreterApi create(File modelFile, InterpreterApi.Options options) {
    try {
      return create(ByteBuffer.wrap(Files.readAllBytes(modelFile.toPath())), options);
    } catch (IOException e) {
      throw new IllegalArgumentException("Could not open " + modelFile + ": " + e.getMessage(), e);
    }
  }

  @Override
  public InterpreterApi create(ByteBuffer model, InterpreterApi.Options options) {
    return new Interpreter(model.duplicate().order(ByteOrder.LITTLE_ENDIAN));
  }

  @Override
  public String runtimeVersion() {
    // A fixed string here, while the runtime reports the version of the library it loaded.
    return "2.16.1";
  }

  @Override
  public String schemaVersion() {
    return "3";
  }

  @Override
  public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
    throw new UnsupportedOperationException("NNAPI is not available");
  }

  static final class Interpreter implements InterpreterApi {
    private final List<Tensor> inputs = new ArrayList<>();
    private final List<Tensor> outputs = new ArrayList<>();
    private boolean closed;

    Interpreter(ByteBuffer model) {
      if (model.limit() >= 8 && model.getInt(4) == 0x334c4654 /* "TFL3" */) {
        readSubgraph(model);
      } else {
        inputs.add(new PlainTensor(0, "input", DataType.UINT8, new int[] {1, 300, 300, 3}));
        outputs.add(new PlainTensor(0, "boxes", DataType.FLOAT32, new int[] {1, 10, 4}));
        outputs.add(new PlainTensor(1, "classes", DataType.FLOAT32, new int[] {1, 10}));
        outputs.add(new PlainTensor(2, "scores", DataType.FLOAT32, new int[] {1, 10}));
        outputs.add(new PlainTensor(3, "count", DataType.FLOAT32, new int[] {1}));
      }
    }

    /** Model.subgraphs[0]: its tensors, inputs and outputs (flatbuffer tables and vectors). */
    private void readSubgraph(ByteBuffer b) {
      int model = b.getInt(0);
      int subgraphs = vector(b, model, 2);
      if (subgraphs < 0 || b.getInt(subgraphs) == 0) {
        throw new IllegalArgumentException("The model has no subgraph");
      }
      int subgraph = subgraphs + 4 + b.getInt(subgraphs + 4);
      int tensors = vector(b, subgraph, 0);
      int[] in = ints(b, vector(b, subgraph, 1));
      int[] out = ints(b, vector(b, subgraph, 2));
      for (int i = 0; i < in.length; i++) inputs.add(tensor(b, tensors, in[i], i));
      for (int i = 0; i < out.length; i++) outputs.add(tensor(b, tensors, out[i], i));
    }

    private static Tensor tensor(ByteBuffer b, int tensors, int index, int position) {
      int element = tensors + 4 + 4 * index;
      int table = element + b.getInt(element);
      int[] shape = ints(b, vector(b, table, 0));
      int typeField = field(b, table, 1);
      int type = typeField < 0 ? 0 : b.get(typeField);
      // Any type but these four reads as FLOAT32 here, whereas the runtime reports the model's own
      // type.
      DataType dataType = type == 3 ? DataType.UINT8 : type == 2 ? DataType.INT32
          : type == 4 ? DataType.INT64 : type == 9 ? DataType.INT8 : DataType.FLOAT32;
      // Names come from the tensor index, not from the model as in the runtime, so getInputIndex
      // and getOutputIndex match only these made-up names.
      return new PlainTensor(position, "tensor" + index, dataType, shape);
    }

    /** Absolute position of a table's field, or -1 when absent. */
    private static int field(ByteBuffer b, int table, int id) {
      int vtable = table - b.getInt(table);
      int vtableSize = b.getShort(vtable) & 0xffff;
      int slot = 4 + 2 * id;
      if (slot >= vtableSize) return -1;
      int offset = b.getShort(vtable + slot) & 0xffff;
      return offset == 0 ? -1 : table + offset;
    }

    /** Absolute position of the vector (its length word) a field points to, or -1. */
    private static int vector(ByteBuffer b, int table, int id) {
      int f = field(b, table, id);
      return f < 0 ? -1 : f + b.getInt(f);
    }

    private static int[] ints(ByteBuffer b, int vector) {
      if (vector < 0) return new int[0];
      int[] values = new int[b.getInt(vector)];
      for (int i = 0; i < values.length; i++) values[i] = b.getInt(vector + 4 + 4 * i);
      return values;
    }

    private void checkOpen() {
      if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }

    @Override
    public void run(Object input, Object output) {
      runForMultipleInputsOutputs(new Object[] {input}, Map.of(0, output));
    }

    @Override
    public void runForMultipleInputsOutputs(Object[] inputValues, Map<Integer, Object> outputValues) {
      checkOpen();
      if (inputValues == null || inputValues.length == 0) {
        throw new IllegalArgumentException("Input error: Inputs should not be null or empty.");
      }
      // Outputs are zeroed with no check of their shape or type against the tensors, and inputs
      // are never read, while the runtime throws on a mismatched output.
      for (Object output : outputValues.values()) {
        zero(output);
      }
    }

    private static void zero(Object o) {
      if (o instanceof ByteBuffer) {
        ByteBuffer b = (ByteBuffer) o;
        for (int i = 0; i < b.capacity(); i++) b.put(i, (byte) 0);
      } else if (o instanceof float[]) {
        java.util.Arrays.fill((float[]) o, 0f);
      } else if (o instanceof int[]) {
        java.util.Arrays.fill((int[]) o, 0);
      } else if (o instanceof long[]) {
        java.util.Arrays.fill((long[]) o, 0L);
      } else if (o instanceof byte[]) {
        java.util.Arrays.fill((byte[]) o, (byte) 0);
      } else if (o != null && o.getClass().isArray()) {
        for (int i = 0; i < Array.getLength(o); i++) zero(Array.get(o, i));
      }
    }

    @Override public void allocateTensors() { checkOpen(); }
    @Override public void resizeInput(int idx, int[] dims) { resizeInput(idx, dims, false); }

    @Override
    public void resizeInput(int idx, int[] dims, boolean strict) {
      checkOpen();
      Tensor t = inputs.get(idx);
      // Only the stored input shape changes and output shapes stay as read, whereas the runtime
      // recomputes them on allocateTensors.
      inputs.set(idx, new PlainTensor(idx, t.name(), t.dataType(), dims.clone()));
    }

    @Override public int getInputTensorCount() { return inputs.size(); }
    @Override public int getOutputTensorCount() { return outputs.size(); }
    @Override public Tensor getInputTensor(int index) { checkOpen(); return inputs.get(index); }
    @Override public Tensor getOutputTensor(int index) { checkOpen(); return outputs.get(index); }

    @Override
    public int getInputIndex(String opName) {
      for (int i = 0; i < inputs.size(); i++) if (inputs.get(i).name().equals(opName)) return i;
      throw new IllegalArgumentException("Input error: '" + opName + "' is not a valid name for any input.");
    }

    @Override
    public int getOutputIndex(String opName) {
      for (int i = 0; i < outputs.size(); i++) if (outputs.get(i).name().equals(opName)) return i;
      throw new IllegalArgumentException("Input error: '" + opName + "' is not a valid name for any output.");
    }

    @Override public Long getLastNativeInferenceDurationNanoseconds() { return null; }

    @Override
    public void close() {
      closed = true;
    }
  }

  static final class PlainTensor implements Tensor {
    private final int index;
    private final String name;
    private final DataType dataType;
    private final int[] shape;

    PlainTensor(int index, String name, DataType dataType, int[] shape) {
      this.index = index;
      this.name = name;
      this.dataType = dataType;
      this.shape = shape;
    }

    @Override public DataType dataType() { return dataType; }
    @Override public int numDimensions() { return shape.length; }
    @Override public int numBytes() { return numElements() * dataType.byteSize(); }

    @Override
    public int numElements() {
      int n = 1;
      for (int d : shape) n *= d;
      return n;
    }

    @Override public int[] shape() { return shape.clone(); }
    @Override public int[] shapeSignature() { return shape.clone(); }
    @Override public int index() { return index; }
    @Override public String name() { return name; }
    /**
     * Zero scale and zero point for every tensor, where the runtime reads them from the model.
     */
    @Override public QuantizationParams quantizationParams() { return new QuantizationParams(0f, 0); }
    /**
     * A new zero-filled buffer on each call, not a view of the tensor's data as in the runtime.
     */
    @Override public ByteBuffer asReadOnlyBuffer() { return ByteBuffer.allocate(numBytes()).asReadOnlyBuffer(); }
  }
}
